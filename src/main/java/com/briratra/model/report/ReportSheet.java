/*
 * Loads a worksheet from the bytes stored at its path in the package and pairs it with a
 * DiagramCreator. The needToAddDrawingReference flag records whether a diagram is currently
 * present. While set, it makes serialization emit a drawing element. Creating a diagram sets the
 * flag, and clear or removeDiagram reset it along with the diagram.
 */
package com.briratra.model.report;

import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.internal.XlsxContentTypes;
import com.briratra.model.data.xlsx.sheet.XlsxContent;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.model.report.diagram.DiagramCreator;
import com.briratra.model.report.diagram.chart.ChartValues;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ReportSheet extends XlsxSheet {

    private final String name;
    private final DiagramCreator diagramCreator;
    private boolean needToAddDrawingReference;

    public ReportSheet(String name, String pathInXlsx, XlsxContent content, XlsxContentTypes contentTypes, String language) throws IOException, XlsxException {
        super(pathInXlsx, new ByteArrayInputStream(content.getItemByName(pathInXlsx)));
        this.name = name;
        diagramCreator = new DiagramCreator(content, contentTypes, this, language);
        needToAddDrawingReference = false;
    }

    @Override
    protected void addAdditionalDataToWorksheet(XmlSerializer serializer) throws IOException {
        // Writes nothing unless a diagram was created without error since the last clear or
        // removal.
        if(!needToAddDrawingReference) return;

        serializer.startTag(null, "drawing");
        // The relationship id is fixed at rId1, so the sheet's relationship part must map rId1 to
        // the drawing.
        serializer.attribute(null, "r:id", "rId1");
        serializer.endTag(null, "drawing");
    }

    @Override
    public void clear() {
        super.clear();
        diagramCreator.removeDiagram();
        needToAddDrawingReference = false;
    }

    /**
     * The flag is set only after createDiagram returns normally. On an exception the stack trace
     * is printed and the flag keeps its earlier value.
     */
    public void createDiagram(ChartValues series1, ChartValues series2) {
        try {
            diagramCreator.createDiagram(series1, series2);
            needToAddDrawingReference = true;
        } catch (IOException | XlsxException e) {
            e.printStackTrace();
            //TODO Handle exceptions
        }
    }

    public String getName() {
        return name;
    }

    public void removeDiagram() {
        diagramCreator.removeDiagram();
        needToAddDrawingReference = false;
    }

}
