/*
 * Produces the XML text of a spreadsheet drawing part as a single string. diagramName is the only
 * variable part, and it is placed into the name attribute of the graphic frame. The cNvPr id stays
 * fixed at 2. The zero offset and extent in xfrm leave the size to the anchor alone.
 */
package com.briratra.model.report.diagram.drawing;

/**
 * Builds the drawing part that places one chart on the report sheet, right of the two report
 * columns (over D2:K21). The chart is referenced as rId1 of the drawing's relationships.
 */
public class DrawingContentCreator {

    /**
     * Anchor cells are zero-based. From col 3, row 1 is D2. To col 11, row 21 with zero offsets is
     * the top-left corner of L22, so K21 is the last cell covered.
     */
    public String create(String diagramName) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?> " +
                "<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\" " +
                "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">" +
                "<xdr:twoCellAnchor>" +
                "<xdr:from><xdr:col>3</xdr:col><xdr:colOff>0</xdr:colOff><xdr:row>1</xdr:row><xdr:rowOff>0</xdr:rowOff></xdr:from>" +
                "<xdr:to><xdr:col>11</xdr:col><xdr:colOff>0</xdr:colOff><xdr:row>21</xdr:row><xdr:rowOff>0</xdr:rowOff></xdr:to>" +
                "<xdr:graphicFrame macro=\"\">" +
                "<xdr:nvGraphicFramePr><xdr:cNvPr id=\"2\" name=\"" + diagramName + "\" /><xdr:cNvGraphicFramePr /></xdr:nvGraphicFramePr>" +
                "<xdr:xfrm><a:off x=\"0\" y=\"0\" /><a:ext cx=\"0\" cy=\"0\" /></xdr:xfrm>" +
                "<a:graphic><a:graphicData uri=\"http://schemas.openxmlformats.org/drawingml/2006/chart\">" +
                "<c:chart xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" " +
                "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" r:id=\"rId1\" />" +
                "</a:graphicData></a:graphic>" +
                "</xdr:graphicFrame>" +
                "<xdr:clientData />" +
                "</xdr:twoCellAnchor>" +
                "</xdr:wsDr>";
    }
}
