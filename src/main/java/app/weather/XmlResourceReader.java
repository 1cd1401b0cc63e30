package app.weather;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the values documents of background asset packs: resource-style XML whose elements carry
 * a "name" attribute, as in {@code <string name="ad_rain_day_background">rain_01</string>}.
 */
public final class XmlResourceReader {

    /**
     * The document at path (taken as it is, else with ".xml" added); null when neither file exists
     * or the XML cannot be parsed. External entities are not resolved.
     */
    public static Document readDocument(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            file = new File(path + ".xml");
        }
        if (!file.exists()) {
            Log.w("XmlResourceReader", "no document " + path);
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception e) {
                // parser without this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(file);
        } catch (Exception e) {
            Log.w("XmlResourceReader", path + " " + e);
            return null;
        }
    }

    /**
     * Text of the first element whose "name" attribute is name; null when there is none.
     */
    public static String getValue(String name, Document document) {
        NodeList elements = document.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            if (name.equals(element.getAttribute("name"))) {
                return element.getTextContent();
            }
        }
        return null;
    }
}
