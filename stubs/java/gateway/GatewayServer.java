// Stand-in for the app's gateway server (Common.SITE_URL), for tests and the local start: JDK only, state in memory.
package gateway;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A small HTTP/1.1 server on a plain ServerSocket. The request target is everything between the
 * method and the trailing HTTP version, and the query is decoded leniently.
 */
public final class GatewayServer {
	static { System.setProperty("java.awt.headless", "true"); }

	private static final String[] LEVELS = {"Starter", "Friend", "Ambassador", "Star"};
	private static final int[] LEVEL_LIMITS = {1, 3, 10};
	private static final Map<String, Integer> PRODUCTS = Map.of("ngsmsx3", 3, "ngsmsx5", 5, "ngsmsx12", 12,
			"ngsmsx25", 25, "ngsmsx55", 55, "ngsmsx100", 100);
	private static final Pattern PRODUCT_ID = Pattern.compile("\"productId\"\\s*:\\s*\"([^\"]*)\"");
	private static final Pattern PURCHASE_TOKEN = Pattern.compile("\"purchaseToken\"\\s*:\\s*\"([^\"]*)\"");
	private static final String ALNUM = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private static final class Account {
		String user, pass, language = "EN", apnDeviceToken = "", facebookID = "", storeRatingID = "", adviseId;
		int balance = 3, freeNGSMSearned;
		boolean bought;
		final List<String> recommended = new ArrayList<>();
	}

	private record Sms(String owner, String from, String to, String message) {}

	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "gateway-stand-in");
		t.setDaemon(true);
		return t;
	});
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Account> byAdviseId = new HashMap<>();
	private final Set<String> usedTokens = new HashSet<>();
	private final Map<String, Sms> sms = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private int nextUser = 1001, nextSms = 5001;

	private GatewayServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** Binds 127.0.0.1 on port (0 = a free port) and starts serving. */
	public static GatewayServer start(int port) {
		try {
			GatewayServer server = new GatewayServer(port);
			server.pool.execute(server::acceptLoop);
			return server;
		} catch (IOException e) {
			throw new IllegalStateException("gateway stand-in cannot bind port " + port, e);
		}
	}

	/** The site address; the app appends "?show=...". */
	public String url() {
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	public void stop() {
		try { socket.close(); } catch (IOException ignored) { /* already closed */ }
		pool.shutdownNow();
	}

	/** The last validation code the stand-in SMS network sent to that number, or null. */
	public synchronized String sentCode(String receiver) {
		return codes.get(receiverKey(receiver));
	}

	public static void main(String[] args) throws InterruptedException {
		GatewayServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.url());
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				pool.execute(() -> serve(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try (client) {
			client.setSoTimeout(30000);
			InputStream in = client.getInputStream();
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty()) return;
			String header;
			do header = readLine(in); while (header != null && !header.isEmpty()); // headers unused, GET has no body
			String target = requestLine.trim();
			int first = target.indexOf(' ');
			String method = first < 0 ? "GET" : target.substring(0, first);
			target = first < 0 ? target : target.substring(first + 1);
			int last = target.lastIndexOf(' ');
			if (last >= 0 && target.substring(last + 1).startsWith("HTTP/")) target = target.substring(0, last);
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> params = parseQuery(q < 0 ? "" : target.substring(q + 1));
			byte[] body;
			String type;
			int status = 200;
			if (path.startsWith("/img/")) {
				body = png(path.substring(5));
				type = "image/png";
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else {
				String action = params.getOrDefault("show", "");
				if (action.equals("getTemplates") || action.equals("getBestSender")) {
					String lang = params.getOrDefault("language", "EN").trim().toUpperCase();
					Charset cs = lang.equals("RU") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
					body = xml(action.equals("getTemplates") ? "templates" : "senders", lang, cs).getBytes(cs);
					type = "text/xml; charset=" + cs.name();
				} else {
					body = json(handle(action, params)).getBytes(StandardCharsets.UTF_8);
					type = "application/json; charset=UTF-8";
				}
			}
			OutputStream out = client.getOutputStream();
			String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
					+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			if (!method.equalsIgnoreCase("HEAD")) out.write(body);
			out.flush();
		} catch (Exception e) {
			System.err.println("gateway stand-in: " + e);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') line.write(b);
		}
		if (b == -1 && line.size() == 0) return null;
		String text = line.toString(StandardCharsets.UTF_8);
		return text.indexOf('\uFFFD') >= 0 ? line.toString(StandardCharsets.ISO_8859_1) : text;
	}

	/** Splits on & and the first =, URL-decodes each part and keeps the raw text where decoding fails. */
	static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ---- actions ----

	private synchronized Map<String, Object> handle(String action, Map<String, String> q) {
		Map<String, Object> r = new LinkedHashMap<>();
		switch (action) {
			case "checkAdviseID":
				r.put("valid", byAdviseId.containsKey(q.getOrDefault("adviseID", "").trim().toUpperCase()) ? "1" : "0");
				return r;
			case "addNewUser":
				return addNewUser(q);
			case "updateUserInfo", "getUserInfo", "sendUserPassword", "chargeUserAccount", "sendSMS", "getTracking",
					"sendValidateReceiver", "checkValidateReceiver", "getAdviseTemplates":
				break;
			default:
				r.put("error", "Unknown action: " + action);
				return r;
		}
		Account a = accounts.get(q.getOrDefault("username", ""));
		if (a == null || !a.pass.equals(q.getOrDefault("password", ""))) {
			r.put("error", "Wrong user name or password.");
			return r;
		}
		switch (action) {
			case "updateUserInfo" -> {
				String lang = q.getOrDefault("language", "").trim().toUpperCase();
				if (!lang.isEmpty()) a.language = lang;
				if (q.containsKey("apnDeviceToken")) a.apnDeviceToken = q.get("apnDeviceToken");
				if (!q.getOrDefault("storeRatingID", "").isBlank()) a.storeRatingID = q.get("storeRatingID").trim();
				if (!q.getOrDefault("facebookID", "").isBlank()) a.facebookID = q.get("facebookID").trim();
				r.put("success", "1");
			}
			case "getUserInfo" -> {
				int active = a.recommended.size();
				int level = 0;
				while (level < LEVEL_LIMITS.length && active >= LEVEL_LIMITS[level]) level++;
				boolean rated = !a.storeRatingID.isEmpty();
				r.put("accountbalance", String.valueOf(a.balance));
				r.put("trypackagePossible", a.bought ? "0" : "1");
				r.put("trypackageMessageTop", "Trial package");
				r.put("trypackageMessageBot", "Your first package: 3 NG-SMS at a special price, once per account.");
				r.put("apnDeviceToken", a.apnDeviceToken);
				r.put("ratingDone", rated ? "1" : "0");
				r.put("ratingPossible", rated ? "0" : "1");
				r.put("ownadviseid", a.adviseId);
				r.put("activeAdviseIDs", String.valueOf(active));
				r.put("freeNGSMSearned", String.valueOf(a.freeNGSMSearned));
				r.put("levelName", LEVELS[level]);
				r.put("levelNameNext", LEVELS[Math.min(level + 1, LEVELS.length - 1)]);
			}
			case "sendUserPassword" -> {
				String mail = q.getOrDefault("emailadress", "").trim();
				int at = mail.indexOf('@');
				if (at > 0 && mail.indexOf('.', at + 2) > at + 1 && !mail.endsWith(".")) {
					System.out.println("MAIL to " + mail + ": your SMS Friend user name is " + a.user + ", your password is " + a.pass);
					r.put("error", "Your password has been sent to " + mail + ".");
				} else {
					r.put("error", "The e-mail address \"" + mail + "\" is not valid.");
				}
			}
			case "chargeUserAccount" -> charge(a, q.getOrDefault("receiptData", ""), r);
			case "sendSMS" -> {
				String from = q.getOrDefault("from", "").trim(), to = q.getOrDefault("to", "").trim();
				String message = q.getOrDefault("message", "");
				if (to.isEmpty() || message.isBlank()) {
					r.put("error", "Please enter a receiver and a message.");
				} else if (a.balance < 1) {
					r.put("error", "Your balance is too low. Please buy NG-SMS first.");
				} else {
					a.balance--;
					String id = String.valueOf(nextSms++);
					sms.put(id, new Sms(a.user, from, to, message));
					System.out.println("SMS " + id + " from " + from + " to " + to + ": " + message);
					r.put("NGSMSID", id);
				}
			}
			case "getTracking" -> {
				Sms s = sms.get(q.getOrDefault("NGSMSID", "").trim());
				if (s == null || !s.owner().equals(a.user)) {
					r.put("error", "Unknown NGSMSID.");
				} else if (s.to().replace(" ", "").matches("\\+?\\d{6,15}")) {
					r.put("statusMessageShort", "delivered");
					r.put("statusMessageShortColor", "#00CC33");
				} else {
					r.put("statusMessageShort", "failed");
					r.put("statusMessageShortColor", "#FF0000");
				}
			}
			case "sendValidateReceiver" -> {
				String receiver = q.getOrDefault("receiver", "").trim();
				if (receiver.isEmpty()) {
					r.put("success", "0");
				} else {
					String code = String.format("%04d", random.nextInt(10000));
					codes.put(receiverKey(receiver), code);
					System.out.println("SMS to " + receiver + ": your code is " + code);
					r.put("success", "1");
				}
			}
			case "checkValidateReceiver" -> {
				String code = codes.get(receiverKey(q.getOrDefault("receiver", "")));
				boolean ok = code != null && code.equals(q.getOrDefault("authcode", "").trim());
				r.put("success", ok ? "1" : "0");
				r.put("MessageLong", ok ? "" : "The validation code is wrong. Please check the SMS we sent and try again.");
			}
			case "getAdviseTemplates" -> {
				String id = a.adviseId;
				r.put("clipboardText", "Join me on SMS Friend! My recommendation code: " + id);
				r.put("0", Map.of("header", "Short", "text", "Try SMS Friend with my code " + id + "."));
				r.put("1", Map.of("header", "Friendly", "text", "Hi! I send my SMS with SMS Friend. Sign up with my code "
						+ id + " and we both get free NG-SMS."));
				r.put("2", Map.of("header", "Formal", "text", "I recommend the SMS Friend app. Please enter the recommendation code "
						+ id + " when you create your account."));
			}
			default -> throw new IllegalStateException(action);
		}
		return r;
	}

	private Map<String, Object> addNewUser(Map<String, String> q) {
		Map<String, Object> r = new LinkedHashMap<>();
		if (q.containsKey("restoreUserUsername") || q.containsKey("restoreUserPassword")) {
			Account a = accounts.get(q.getOrDefault("restoreUserUsername", "").trim());
			if (a == null || !a.pass.equals(q.getOrDefault("restoreUserPassword", "").trim())) {
				r.put("error", "Restore failed");
				r.put("errorMessage", "No account matches this user name and password.");
			} else {
				r.put("username", a.user);
				r.put("password", a.pass);
				r.put("success", "1");
			}
			return r;
		}
		String code = q.getOrDefault("adviseID", "").trim().toUpperCase();
		Account owner = byAdviseId.get(code);
		if (!code.isEmpty() && owner == null) {
			r.put("error", "Invalid recommendation code");
			r.put("errorMessage", "The recommendation code " + code + " does not exist.");
			return r;
		}
		Account a = new Account();
		a.user = "user" + nextUser++;
		a.pass = randomText(8);
		do a.adviseId = randomText(6); while (byAdviseId.containsKey(a.adviseId));
		String lang = q.getOrDefault("language", "").trim().toUpperCase();
		if (!lang.isEmpty()) a.language = lang;
		accounts.put(a.user, a);
		byAdviseId.put(a.adviseId, a);
		if (owner != null) {
			owner.recommended.add(a.user);
			owner.freeNGSMSearned += 3;
		}
		r.put("username", a.user);
		r.put("password", a.pass);
		r.put("success", "1");
		return r;
	}

	private void charge(Account a, String receipt, Map<String, Object> r) {
		String[] parts = receipt.split("\\*\\*\\*", -1);
		Matcher product = PRODUCT_ID.matcher(parts[0]);
		Matcher token = PURCHASE_TOKEN.matcher(parts[0]);
		String productId = product.find() ? product.group(1) : "";
		String purchaseToken = token.find() ? token.group(1) : parts.length > 2 ? parts[2].trim() : "";
		Integer amount = PRODUCTS.get(productId);
		if (amount == null) {
			r.put("error", "Unknown product: " + productId);
		} else if (purchaseToken.isEmpty()) {
			r.put("error", "The purchase has no token.");
		} else if (!usedTokens.add(purchaseToken)) {
			r.put("error", "This purchase has already been credited.");
		} else {
			a.balance += amount;
			a.bought = true;
			r.put("newaccountbalance", String.valueOf(a.balance));
		}
	}

	private String randomText(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
		return sb.toString();
	}

	/** Validation codes are kept by the digits of the number, however it is written. */
	private static String receiverKey(String receiver) {
		String digits = receiver == null ? "" : receiver.replaceAll("\\D", "");
		return digits.isEmpty() ? String.valueOf(receiver).trim() : digits;
	}

	// ---- JSON, XML, PNG ----

	@SuppressWarnings("unchecked")
	static String json(Object value) {
		if (value instanceof Map<?, ?> map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<String, Object> e : ((Map<String, Object>) map).entrySet()) {
				if (sb.length() > 1) sb.append(',');
				sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(value).toCharArray()) {
			switch (c) {
				case '"' -> sb.append("\\\"");
				case '\\' -> sb.append("\\\\");
				case '\n' -> sb.append("\\n");
				case '\r' -> sb.append("\\r");
				case '\t' -> sb.append("\\t");
				default -> {
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	/** One element a line, the declaration first (the app drops it); texts the charset lacks become character references. */
	private String xml(String kind, String language, Charset cs) {
		CharsetEncoder enc = cs.newEncoder();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"" + cs.name() + "\"?>\n<templates>\n");
		Element lang = null;
		NodeList langs = data().getElementsByTagName("language");
		for (int i = 0; i < langs.getLength(); i++) {
			Element l = (Element) langs.item(i);
			if (l.getAttribute("code").equals(language) || lang == null && l.getAttribute("code").equals("EN")) lang = l;
		}
		if (lang != null) {
			NodeList groups = lang.getElementsByTagName(kind);
			NodeList cats = groups.getLength() == 0 ? null : ((Element) groups.item(0)).getElementsByTagName("category");
			for (int i = 0; cats != null && i < cats.getLength(); i++) {
				Element c = (Element) cats.item(i);
				sb.append("<template category=\"").append(esc(c.getAttribute("name"), enc)).append("\" image=\"")
						.append(esc(url() + "img/" + c.getAttribute("image") + ".png", enc)).append("\">\n");
				NodeList texts = c.getElementsByTagName("text");
				for (int j = 0; j < texts.getLength(); j++) {
					String text = texts.item(j).getTextContent().trim().replaceAll("\\s+", " ");
					sb.append("<text>").append(esc(text, enc)).append("</text>\n");
				}
				sb.append("</template>\n");
			}
		}
		return sb.append("</templates>\n").toString();
	}

	private static String esc(String s, CharsetEncoder enc) {
		StringBuilder sb = new StringBuilder();
		s.codePoints().forEach(cp -> {
			switch (cp) {
				case '&' -> sb.append("&amp;");
				case '<' -> sb.append("&lt;");
				case '>' -> sb.append("&gt;");
				case '"' -> sb.append("&quot;");
				case '\'' -> sb.append("&apos;");
				default -> {
					String ch = new String(Character.toChars(cp));
					if (enc.canEncode(ch)) sb.append(ch);
					else sb.append("&#").append(cp).append(';');
				}
			}
		});
		return sb.toString();
	}

	private static Element data; // the parsed data file, read once

	private static synchronized Element data() {
		if (data == null) {
			try (InputStream in = GatewayServer.class.getResourceAsStream("templates.xml")) {
				if (in == null) throw new IllegalStateException("gateway/templates.xml is not on the class path");
				data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			} catch (Exception e) {
				throw new IllegalStateException("cannot read gateway/templates.xml", e);
			}
		}
		return data;
	}

	/** A 32x32 PNG of one colour derived from the name, or null for a name that is not x.png. */
	private synchronized byte[] png(String file) throws IOException {
		if (!file.matches("[A-Za-z0-9_-]+\\.png")) return null;
		byte[] cached = images.get(file);
		if (cached != null) return cached;
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[32 * 32];
		Arrays.fill(pixels, Color.HSBtoRGB((file.hashCode() & 0xFFFF) / 65536f, 0.55f, 0.9f));
		img.setRGB(0, 0, 32, 32, pixels, 0, 32);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		images.put(file, out.toByteArray());
		return out.toByteArray();
	}
}
