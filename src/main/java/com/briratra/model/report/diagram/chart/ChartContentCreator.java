/*
 * Builds the XML of a one-series pie chart whose categories and values point at ranges on the
 * named report sheet. Each side is built as a small DOM fragment: c:cat with a strRef, or c:val
 * with a numRef. Each fragment holds a c:f range formula and a cache of the point values. The
 * fragments are serialized, their XML declarations are stripped, and they are spliced into a fixed
 * chartSpace template. The language string becomes the chart's lang attribute.
 */
package com.briratra.model.report.diagram.chart;

import com.briratra.model.data.xlsx.XlsxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChartContentCreator {

    /**
     * The prefix is written literally into element names of namespace-less DOM documents; it only
     * gets bound after splicing, because chartSpace declares xmlns:c.
     */
    private static final String ChartNamespace = "c:";
    private final String sheetReportName;
    private final String language;

    public ChartContentCreator(String sheetReportName, String language) {
        this.sheetReportName = sheetReportName;
        this.language = language;
    }

    /**
     * Builder setup failures are rethrown as XlsxException; each fragment gets its own fresh
     * document.
     */
    private Document createNewDocument() throws XlsxException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new XlsxException("ChartContentCreator.getValues(): " + e.getMessage());
        }
        return dBuilder.newDocument();
    }

    /**
     * Emits c:ptCount then one c:pt per value in list order, e.g. ["North","South"] gives ptCount
     * val="2", then pt idx 0 with v North and pt idx 1 with v South.
     */
    private Element createStrCache(Document document, ChartValues values) throws IOException {
        Element cache = document.createElement(ChartNamespace + "strCache");
        Element countElement = document.createElement(ChartNamespace + "ptCount");
        countElement.setAttribute("val", values.getCacheValues().size() + "");
        cache.appendChild(countElement);
        for (int i = 0; i < values.getCacheValues().size(); i++) {
            serializeCacheItem(document, cache, i, values.getCacheValues().get(i));
        }
        return cache;
    }

    /**
     * Same layout as the string cache, but inside c:numCache and preceded by an empty
     * c:formatCode; the numbers are written as the strings supplied.
     */
    private Element createValuesCache(Document document, ChartValues values) throws IOException {
        Element cache = document.createElement(ChartNamespace + "numCache");
        Element formatCodeElement = document.createElement(ChartNamespace + "formatCode");
        cache.appendChild(formatCodeElement);
        Element countElement = document.createElement(ChartNamespace + "ptCount");
        countElement.setAttribute("val", values.getCacheValues().size() + "");
        cache.appendChild(countElement);
        for (int i = 0; i < values.getCacheValues().size(); i++) {
            serializeCacheItem(document, cache, i, values.getCacheValues().get(i));
        }
        return cache;
    }

    /**
     * Produces c:cat > c:strRef > (c:f, c:strCache), with the formula placed before the cache.
     */
    private String getCategories(ChartValues values) throws XlsxException, IOException {
        Document document = createNewDocument();
        Element catRoot = document.createElement(ChartNamespace + "cat");
        document.appendChild(catRoot);

        Element valuesElement = document.createElement(ChartNamespace + "strRef");
        catRoot.appendChild(valuesElement);
        valuesElement.appendChild(getValuesRange(document, values));
        valuesElement.appendChild(createStrCache(document, values));

        return getDocumentStrWithoutHeader(document);
    }

    private String getDocumentStrWithoutHeader(Document document) throws XlsxException {
        return removeHeader(getDocumentString(document));
    }

    /**
     * Serializes with a default Transformer and decodes as UTF-8; on failure the trace is printed
     * and an empty string is returned, which removeHeader passes through, so that fragment is
     * simply absent from the chart.
     */
    private String getDocumentString(Document document) {
        try {
            DOMSource domSource = new DOMSource(document);
            ByteArrayOutputStream xmlByteStream = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(xmlByteStream);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(domSource, result);
            return xmlByteStream.toString("UTF-8");
        } catch (TransformerException | IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Derives the locale tag by repeating the code in upper case, e.g. "de" gives "de-DE";
     * language must not be null.
     */
    private String getLanguageStr() {
        return language + "-" + language.toUpperCase();
    }

    /**
     * Produces c:val > c:numRef > (c:f, c:numCache), mirroring getCategories.
     */
    private String getValues(ChartValues values) throws XlsxException, IOException {
        Document document = createNewDocument();
        Element valRoot = document.createElement(ChartNamespace + "val");
        document.appendChild(valRoot);

        Element valuesElement = document.createElement(ChartNamespace + "numRef");
        valRoot.appendChild(valuesElement);
        Element rangeElement = getValuesRange(document, values);
        valuesElement.appendChild(rangeElement);

        valuesElement.appendChild(createValuesCache(document, values));

        return getDocumentStrWithoutHeader(document);
    }

    /**
     * Single quotes inside the sheet name are doubled so the quoted name stays valid, e.g. Q1's
     * gives 'Q1''s'.
     */
    private Element getValuesRange(Document document, ChartValues values) throws XlsxException {
        Element rangeElement = document.createElement(ChartNamespace + "f");
        // E.g. sheet "My report" with range $B$2:$B$5 gives "'My report'!$B$2:$B$5".
        rangeElement.setTextContent("'" + sheetReportName.replace("'", "''") + "'!" + values.getValuesRange());
        return rangeElement;
    }

    /**
     * The Transformer output begins with an XML declaration, which cannot appear in the middle of
     * the chartSpace document; text without "<?xml" is returned as is, and a declaration with no
     * "?>" raises XlsxException.
     */
    private String removeHeader(String str) throws XlsxException {
        if (str.indexOf("<?xml") == -1) {
            return str;
        }
        int headerEnd = str.indexOf("?>");
        if (headerEnd == -1) {
            throw new XlsxException("ChartContentCreator.removeHeader(). Can't find header end");
        }
        // Skips the two characters of "?>" and keeps everything after it.
        return str.substring(headerEnd + 2);
    }

    /**
     * Appends one c:pt with its zero-based idx and a c:v text child to the cache element.
     */
    private Element serializeCacheItem(Document document, Element cache, int index, String value) throws IOException {
        Element strElement = document.createElement(ChartNamespace + "pt");
        strElement.setAttribute("idx", index + "");
        Element valueElement = document.createElement(ChartNamespace + "v");
        valueElement.setTextContent(value);
        strElement.appendChild(valueElement);
        cache.appendChild(strElement);
        return strElement;
    }

    /**
     * Categories are built before values, and both fragments are inserted after the series'
     * c:dLbls and before </c:ser>. The template deletes the auto title, shows category names and
     * percentages rather than raw values, varies slice colours and starts the first slice at angle
     * 0.
     */
    public String create(ChartValues categoriesValues, ChartValues valuesValues) throws IOException, XlsxException {
        String categories = getCategories(categoriesValues);
        String values = getValues(valuesValues);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?> " +
                "<c:chartSpace " +
                "xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" " +
                "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" " +
                "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">" +
                "<c:date1904 val=\"0\" /> " +
                "<c:lang val=\"" + getLanguageStr() + "\" />" +
                "<c:roundedCorners val=\"0\" /> " +
                "<mc:AlternateContent xmlns:mc=\"http://schemas.openxmlformats.org/markup-compatibility/2006\"><mc:Choice Requires=\"c14\" xmlns:c14=\"http://schemas.microsoft.com/office/drawing/2007/8/2/chart\"><c14:style val=\"102\" /> " +
                "</mc:Choice><mc:Fallback><c:style val=\"2\" /> " +
                "</mc:Fallback></mc:AlternateContent><c:chart><c:autoTitleDeleted val=\"1\" /> " +
                "<c:plotArea><c:layout /> <c:pieChart><c:varyColors val=\"1\" /> <c:ser><c:idx val=\"0\" /> " +
                "<c:order val=\"0\" /> <c:dLbls><c:showLegendKey val=\"0\" /> <c:showVal val=\"0\" /> " +
                "<c:showCatName val=\"1\" /> <c:showSerName val=\"0\" /> <c:showPercent val=\"1\" /> " +
                "<c:showBubbleSize val=\"0\" /> <c:showLeaderLines val=\"1\" /> </c:dLbls>" +
                categories +
                values +
                "</c:ser><c:dLbls><c:showLegendKey val=\"0\" /> <c:showVal val=\"0\" /> " +
                "<c:showCatName val=\"1\" /> <c:showSerName val=\"0\" /> " +
                "<c:showPercent val=\"1\" /> <c:showBubbleSize val=\"0\" /> " +
                "<c:showLeaderLines val=\"1\" /> </c:dLbls><c:firstSliceAng val=\"0\" /> </c:pieChart>" +
                "</c:plotArea><c:plotVisOnly val=\"1\" /> <c:dispBlanksAs val=\"gap\" /> " +
                "<c:showDLblsOverMax val=\"0\" /> </c:chart><c:printSettings><c:headerFooter /> " +
                "<c:pageMargins b=\"0.75\" l=\"0.7\" r=\"0.7\" t=\"0.75\" header=\"0.3\" footer=\"0.3\" /> " +
                "<c:pageSetup /> </c:printSettings></c:chartSpace>";
    }

}
