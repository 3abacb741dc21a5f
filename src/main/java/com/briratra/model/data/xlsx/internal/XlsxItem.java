package com.briratra.model.data.xlsx.internal;

import com.briratra.model.data.xlsx.XlsxException;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * A package part held as a DOM. The parser is not namespace-aware, so elements and attributes
 * are looked up by their qualified names as written, e.g. "r:id".
 */
public class XlsxItem extends XlsxElement {
    protected Document document;

    /**
     * Wraps the same part: the path is taken over and the document is shared, not copied.
     */
    public XlsxItem(XlsxItem item) {
        super(item.getPath());
        document = item.document;
    }

    public XlsxItem(String path, InputStream in) throws IOException, XlsxException {
        super(path);
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new XlsxException("Xml parser error in " + path + ": " + e.getMessage());
        }
    }

    /**
     * Appends a new element with the given attributes to the first element named parentTag;
     * nothing is added when there is no such element.
     */
    public void addNewElement(String tag, List<NameValuePair> attributes, String parentTag) {
        NodeList parents = document.getElementsByTagName(parentTag);
        if (parents.getLength() == 0)
            return;
        Element element = document.createElement(tag);
        for (NameValuePair attribute : attributes)
            element.setAttribute(attribute.getName(), attribute.getValue());
        parents.item(0).appendChild(element);
    }

    private byte[] getBytes() throws XlsxException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toByteArray();
        } catch (TransformerException e) {
            throw new XlsxException("Xml writer error in " + getPath() + ": " + e.getMessage());
        }
    }

    /**
     * The whole document as text, XML declaration included.
     */
    public String getStringFromDocument() throws XlsxException, IOException {
        return new String(getBytes(), "UTF-8");
    }

    /**
     * Writes the document as UTF-8. The stream is left open, because it is the zip stream that
     * the following parts are written to.
     */
    public void save(OutputStream out) throws IOException, XlsxException {
        out.write(getBytes());
    }
}
