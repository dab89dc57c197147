package com.dorrerio.smsfriend.net;

import com.dorrerio.smsfriend.Common;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses the template and best-sender XML: each template element carries a category and an image
 * address and holds its texts. The image is fetched while parsing, so this runs off the UI thread.
 */
public class XMLManager {

	public static ArrayList<TemplateData> getTemplateDatas(InputSource source) throws IOException {
		ArrayList<TemplateData> result = new ArrayList<TemplateData>();
		NodeList templates;
		try {
			templates = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source)
					.getElementsByTagName("template");
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException(e);
		}

		for (int i = 0; i < templates.getLength(); i++) {
			Element template = (Element) templates.item(i);
			TemplateData item = new TemplateData();
			item.category = template.getAttribute("category");
			item.imagePath = template.getAttribute("image");

			NodeList texts = template.getElementsByTagName("text");
			for (int j = 0; j < texts.getLength(); j++) {
				item.textSets.add(texts.item(j).getTextContent());
			}
			item.currentBitmap = Common.getBitmap(item.imagePath);
			result.add(item);
		}
		return result;
	}
}
