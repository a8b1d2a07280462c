package com.DraraLix;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the office server's XML replies, as the screens' methods of the same names do.
 */
public class ManipulaXml {

    /** The parsed document, or null when the text is not XML. */
    public Document XmlfromString(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
        } catch (Exception e) {

        }
        return doc;
    }

    /** The text of the item'th node, or "" when that node is empty. */
    public String getValordoNoFilho(NodeList childNodes, int indice) {
        Node node = childNodes.item(indice);
        if (node.hasChildNodes()) {
            return node.getFirstChild().getNodeValue();
        }
        return "";
    }
}
