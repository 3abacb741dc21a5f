package com.briratra.model.report.diagram.drawing;

import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.XlsxContent;
import com.briratra.model.report.DiagramContent;

import java.io.IOException;

public class DrawingCreator {

	private final String diagramName;
	private final DrawingRelationships drawingRelationships;

	public DrawingCreator(String diagramName) {
		this.diagramName = diagramName;
		drawingRelationships = new DrawingRelationships();
	}

	private String getDrawingPath(int diagramId) {
		return DiagramContent.getDrawingPathById(diagramId);
	}

	public void addDrawing(XlsxContent xlsxContent, int diagramId, int drawingId) throws IOException, XlsxException {
		
		// The relationships part is registered before the drawing XML is added; the drawing's
		// single chart relation always gets id 1.
		drawingRelationships.addDrawingsRelationships(xlsxContent, diagramId, drawingId);
		String drawingPath = getDrawingPath(diagramId);
		
		DrawingContentCreator creator = new DrawingContentCreator();
		// The drawing is stored under the path derived from diagramId, not drawingId.
		xlsxContent.addItem(creator.create(diagramName), drawingPath);
	}

	/**
	 * Removes the relationships part and the drawing for the same diagramId.
	 */
	public void removeDrawing(XlsxContent xlsxContent, int diagramId) {
		drawingRelationships.removeDrawingsRelationships(xlsxContent, diagramId);
		String path = getDrawingPath(diagramId);
		xlsxContent.removeItem(path);
	}
}
