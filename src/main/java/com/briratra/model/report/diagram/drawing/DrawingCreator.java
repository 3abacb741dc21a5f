/*
 * Adds or removes one drawing part in the xlsx content together with the relationships part that
 * links it to a chart. DrawingRelationships handles the relationships part. DrawingContentCreator
 * builds the drawing body. The same drawingId gives the path of both parts, so add and remove must
 * use matching ids.
 */
package com.briratra.model.report.diagram.drawing;

import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.XlsxContent;
import com.briratra.model.report.DiagramContent;

import java.io.IOException;

public class DrawingCreator {

	/**
	 * Passed to the drawing content builder for every drawing this instance adds.
	 */
	private final String diagramName;
	private final DrawingRelationships drawingRelationships;

	public DrawingCreator(String diagramName) {
		this.diagramName = diagramName;
		drawingRelationships = new DrawingRelationships();
	}

	private String getDrawingPath(int drawingId) {
		return DiagramContent.getDrawingPathById(drawingId);
	}

	public void addDrawing(XlsxContent xlsxContent, int drawingId, int chartId) throws IOException, XlsxException {
		
		// The relationships part is written before the drawing body; if it throws, no drawing is
		// added.
		drawingRelationships.addDrawingsRelationships(xlsxContent, drawingId, chartId);
		String drawingPath = getDrawingPath(drawingId);
		
		DrawingContentCreator creator = new DrawingContentCreator();
		// The drawing is stored under the path derived from drawingId.
		xlsxContent.addItem(creator.create(diagramName), drawingPath);
	}

	/**
	 * Removes the relationships part and the drawing for the same drawingId.
	 */
	public void removeDrawing(XlsxContent xlsxContent, int drawingId) {
		drawingRelationships.removeDrawingsRelationships(xlsxContent, drawingId);
		String path = getDrawingPath(drawingId);
		xlsxContent.removeItem(path);
	}
}
