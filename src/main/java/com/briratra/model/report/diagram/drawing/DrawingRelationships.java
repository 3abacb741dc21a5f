/*
 * Creates and deletes the relationships part of a drawing, at a path derived from the drawing's
 * file name. Adding creates a new relationships part at that path through the RelationshipsBase
 * helpers. It then records one chart relationship with id 1. Removing deletes the part at the same
 * path, so add and remove must be given the same drawingId.
 */
package com.briratra.model.report.diagram.drawing;

import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.XlsxContent;
import com.briratra.model.report.DiagramContent;
import com.briratra.model.report.diagram.RelationshipsBase;

import java.io.IOException;

public class DrawingRelationships extends RelationshipsBase {

	private void addChartRelationship(XlsxContent xlsxContent, String path, int relationId, int chartId)
			throws IOException, XlsxException {
		String relationshipsType = DiagramContent.ChartRelationshipType;
		// Relative to the drawing's folder, for example chartId 3 gives "../charts/chart3.xml".
		String target = "../charts/chart" + chartId + ".xml";
		addRelationship(xlsxContent, path, relationshipsType, relationId, target);
	}

	private String getDrawingRelationshipsPath(int drawingId) {
		// For example drawingId 2 names the drawing "drawing2.xml".
		String drawingName = "drawing" + drawingId + ".xml";
		return DiagramContent.getDrawingRelationshipsPath(drawingName);
	}

	public void addDrawingsRelationships(XlsxContent xlsxContent, int drawingId, int chartId)
			throws IOException, XlsxException {
		String drawingRelationshipsPath = getDrawingRelationshipsPath(drawingId);
		addNewRelationshipsToPath(xlsxContent, drawingRelationshipsPath);
		// Each drawing's part holds one relationship, so the id is fixed at 1.
		addChartRelationship(xlsxContent, drawingRelationshipsPath, 1, chartId);
	}

	public void removeDrawingsRelationships(XlsxContent xlsxContent, int drawingId) {
		String path = getDrawingRelationshipsPath(drawingId);
		xlsxContent.removeItem(path);
	}
}
