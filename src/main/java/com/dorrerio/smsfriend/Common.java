/*
 * Shared static state and helpers for the app's activities: preference keys, the current login and
 * language, and the service base URL, which is read from the system property smsfriend.site_url or
 * falls back to a built-in default. MainActivity fills userName, password, language and
 * CURRENT_LANGUAGE_INDEX. GuideActivity and refreshTabTitle read CURRENT_LANGUAGE_INDEX to pick
 * localized images. makeUrl builds request URLs from an ordered parameter map, setLocale switches
 * the resources' language, getBitmap downloads an image, and createAlertDialog shows a one-button
 * message.
 */
package com.dorrerio.smsfriend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dorrerio.smsfriend.sfmainview.SFMainAcitivity;
import com.dorrerio.smsfriend.sfmainview.sfstartview.TrackingActivity;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Common {
	/**
	 * Name of the SharedPreferences file; MainActivity also appends "_first_time" to it to form
	 * the first-run flag key.
	 */
	public static final String PREFS_NAME = "mySMSFriend";
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static String SITE_URL = System.getProperty("smsfriend.site_url", "https://api.gateway.example/");
	public static String TAG = "mySMSFriendApp";
	/**
	 * Preference keys: SETTING_LANGUAGE stores an int index (one of the LANGUAGE_* constants), and
	 * the username and password keys store strings.
	 */
	public static String SETTING_LANGUAGE = "cur_language";
	public static String SETTING_USERNAME = "cur_username";
	public static String SETTING_USERPASS = "cur_password";
	/**
	 * Two-letter code kept in step with CURRENT_LANGUAGE_INDEX, e.g. index 1 goes with "de";
	 * MainActivity sets both together.
	 */
	public static String language;
	public static String userName, password;
    public static String ownadviseid;
    public static JSONObject detailInfo;
    
	public static String rankingLevelName;
	public static String rankingLevelNameNext;
	public static int activeAdviseIDs = 0;
	public static int trypackagePossible = 0;
	public static int freeNGSMSearned = 0;

	/**
	 * Values for CURRENT_LANGUAGE_INDEX; they must stay compile-time constants because the
	 * language switches here, in GuideActivity and in MainActivity use them as case labels.
	 */
	public static final int LANGUAGE_ENGLISH = 0;
	public static final int LANGUAGE_GERMAN = 1;
	public static final int LANGUAGE_FRENCH = 2;
	public static final int LANGUAGE_SPANISH = 3;
	public static final int LANGUAGE_RUSSIAN = 4;
	
	public static String LANGUAGE_ENGLISH_VALUE = "en";
	public static String LANGUAGE_GERMAN_VALUE = "de";
	public static String LANGUAGE_FRENCH_VALUE = "fr";
	public static String LANGUAGE_SPANISH_VALUE = "es";
	public static String LANGUAGE_RUSSIAN_VALUE = "ru";
	/**
	 * Shared mutable selection; any index outside 0..4 makes the language switches here and in
	 * GuideActivity change nothing.
	 */
	public static int CURRENT_LANGUAGE_INDEX = 0;
	
	public static int MODE_NONE = -1;
	public static int MODE_GETTEMPLATE = 2;
	public static int MODE_GETSENDER = 3;

	public static String futura_fontPath = "font/futura-normal.ttf";
	public static String segoe_fontPath = "font/segoe_ui_semilight.ttf";
	public static String current_sms = "";

	public static String apnDeviceToken;
	public static MainActivity mainActivity = null;
	public static TrackingActivity trackingActivity = null;
	
	public final static int LOADER_GREEN = 1;
	public final static int LOADER_RED = 2;
	public final static int LOADER_WHITE = 3;
	public final static int LOADER_ORANGE = 4;
	
	public static String makeUrl(Map<String, String> params) {
		String url = "";
		
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey().equals("site_url")) {
				String site_url = entry.getValue();
				site_url += "?";
				url += site_url;
			} else {
				url += entry.getKey();
				url += "=";
				url += Uri.encode(entry.getValue());
				url += "&";
			}
		}
		
		// Drops the trailing "&", or the "?" when site_url is the only entry. An empty map leaves
		// url empty, and substring(0, -1) then throws StringIndexOutOfBoundsException.
		url = url.substring(0, url.length() -1);
		return url;
	}
	
	/**
	 * Sets each tab's icon to the drawable for its position and the current language; does nothing
	 * while SFMainAcitivity.tabHost is null.
	 */
	public static void refreshTabTitle(Context ctx) {
		TabHost tabHost = SFMainAcitivity.tabHost;
		// Expects at least five tab children, each holding an ImageView with id icon, in the order
		// start, share, account, language, about.
		int count = 5;
		if (tabHost != null) {
			for (int i = 0; i < count; i++) {
				TabWidget tabWidget = tabHost.getTabWidget();
				View view = tabWidget.getChildAt(i);							
				ImageView img = (ImageView)view.findViewById(R.id.icon);
				
				switch(Common.CURRENT_LANGUAGE_INDEX) {
				case LANGUAGE_ENGLISH:
					switch(i) {
					case 0:												
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_start_en));						
						break;
					case 1:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_share_en));
						break;
					case 2:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_account_en));
						break;
					case 3:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_language_en));
						break;
					case 4:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_about_en));
						break;
					}
					break;
				case LANGUAGE_GERMAN:
					switch(i) {
					case 0:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_start_de));
						break;
					case 1:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_share_de));
						break;
					case 2:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_account_de));
						break;
					case 3:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_language_de));
						break;
					case 4:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_about_de));
						break;
					}
					break;
				case LANGUAGE_FRENCH:
					switch(i) {
					case 0:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_start_fr));
						break;
					case 1:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_share_fr));
						break;
					case 2:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_account_fr));
						break;
					case 3:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_language_fr));
						break;
					case 4:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_about_fr));
						break;
					}
					break;
				case LANGUAGE_SPANISH:
					switch(i) {
					case 0:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_start_es));
						break;
					case 1:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_share_es));
						break;
					case 2:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_account_es));
						break;
					case 3:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_language_es));
						break;
					case 4:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_about_es));
						break;
					}
					break;
				case LANGUAGE_RUSSIAN:
					switch(i) {
					case 0:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_start_ru));
						break;
					case 1:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_share_ru));
						break;
					case 2:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_account_ru));
						break;
					case 3:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_language_ru));
						break;
					case 4:
						img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.tab_about_ru));
						break;
					}
					break;
				}				
			}
		}
	}

    /**
     * Changes both the process default Locale and the app resources' configuration, so later
     * getResources().getString calls return strings for curLang, e.g. "de".
     */
    public static void setLocale(String curLang, Context ctx) {
        Locale locale = new Locale(curLang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
    }
    
    /**
     * Opens the URL and decodes the stream into a Bitmap. Any exception is printed and yields
     * null, and a stream BitmapFactory cannot decode also gives null, so callers must handle a
     * null result.
     */
    public static Bitmap getBitmap(String imgUrl) {
    	URL url = null;
    	Bitmap bm = null;
    	try {
    		url = new URL(imgUrl);
    		URLConnection conn = url.openConnection();
    		conn.connect();
    		InputStream in = conn.getInputStream();
    		// Wrapped so that skip calls made while decoding advance by the full requested count.
    		bm = BitmapFactory.decodeStream(new FlushedInputStream(in));
    		
    		in.close();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return bm;
    }
    
    // Skips fully by reading a byte when the underlying stream skips nothing
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }
        /**
         * InputStream.skip may skip fewer bytes than asked, even zero, before the end of the
         * stream, so this loops and reads one byte whenever skip makes no progress. Example: with
         * n=10, in.skip gives 6, then 0, so read() consumes one byte (7), then skip gives 3, for a
         * total of 10. It returns less than n only when read() reports end of stream.
         */
        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                      int b = read();
                      if (b < 0) {
                          break;  
                      } else {
                          bytesSkipped = 1; 
                      }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
    
	/**
	 * Shows a titled message with a single button labelled ok; the listener is empty, so a click
	 * only closes the dialog.
	 */
	public static void createAlertDialog(Context ctx, String title, String message, String ok) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
											
					}
				}).show();
	}
}
