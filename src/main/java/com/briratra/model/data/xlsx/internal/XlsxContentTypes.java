package com.briratra.model.data.xlsx.internal;

import com.briratra.model.data.xlsx.XlsxException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;

/**
 * The [Content_Types].xml part. Parts added by the code get an Override each; the ".rels" parts
 * rely on the package's Default for that extension.
 */
public class XlsxContentTypes extends XlsxItem {
    private static final String WorksheetType = "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml";
    private static final String DrawingType = "application/vnd.openxmlformats-officedocument.drawing+xml";
    private static final String ChartType = "application/vnd.openxmlformats-officedocument.drawingml.chart+xml";

    public XlsxContentTypes(String path, InputStream in) throws IOException, XlsxException {
        super(path, in);
    }

    private void addOverrideIfNeed(String partName, String contentType) {
        NodeList overrides = document.getElementsByTagName("Override");
        for (int i = 0; i < overrides.getLength(); i++) {
            if (((Element) overrides.item(i)).getAttribute("PartName").equals(partName))
                return;
        }
        Element override = document.createElement("Override");
        override.setAttribute("PartName", partName);
        override.setAttribute("ContentType", contentType);
        document.getDocumentElement().appendChild(override);
    }

    /**
     * The drawing and chart parts that DiagramCreator writes, e.g. "/xl/drawings/drawing1.xml".
     */
    public void addDiagramContentType(int drawingId, int chartId) {
        addOverrideIfNeed("/xl/drawings/drawing" + drawingId + ".xml", DrawingType);
        addOverrideIfNeed("/xl/charts/chart" + chartId + ".xml", ChartType);
    }

    /**
     * Registers "/xl/worksheets/sheet" + sheetNo + ".xml", the part that the workbook
     * relationship "worksheets/sheet" + sheetNo + ".xml" points to.
     */
    public void addSheetIfNeed(String sheetNo) {
        addOverrideIfNeed("/xl/worksheets/sheet" + sheetNo + ".xml", WorksheetType);
    }
}
