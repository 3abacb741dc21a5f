/*
 * Reads a worksheet XML stream with an XmlPull parser into a grid of Cell objects, and writes that
 * grid back out as worksheet XML. The loading constructor keeps the cols element as raw text,
 * records a default style from it, and fills the grid from sheetData through setCellWithCheck and
 * setCell, which pad rows and columns with nulls. It skips every other element, so the parser
 * never fills merges. save writes, in order, the namespaces, the raw cols text, the non-empty
 * rows, the merges and then the addAdditionalDataToWorksheet hook for subclasses.
 */
package com.briratra.model.data.xlsx.sheet;

import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.internal.CellUtils;
import com.briratra.model.data.xlsx.internal.XlsxElement;
import com.briratra.model.data.xlsx.internal.XlsxStrings;
import com.briratra.model.data.xlsx.internal.XlsxUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XlsxSheet extends XlsxElement {	
	/**
	 * Written as the xmlns and xmlns:r attributes of the worksheet element on save.
	 */
	private static final String XMLNS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
	private static final String XMLNSR = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	
	/**
	 * Outer list indexed by zero-based row, inner lists by column; null entries are gaps, and rows
	 * may differ in length.
	 */
	private ArrayList<ArrayList<Cell>> cells;
	/**
	 * Each entry's getValue is written as a mergeCell ref on save; clear replaces the list.
	 */
	public ArrayList<Merge> merges = new ArrayList<Merge>();
	/**
	 * Raw XML for the cols element, empty when the sheet had none; save copies it verbatim.
	 */
	private String colsTag;
	/**
	 * Style attribute of the last col element that carries one; stays null when none does.
	 */
	private String defaultStyle;
	
	// create new clear sheet
	public XlsxSheet(String name)throws XlsxException{
		super(name);
		colsTag = "";
		// clear allocates the empty grid and merges; defaultStyle stays null.
		clear();
	}
	
	// load sheet from stream
	public XlsxSheet(String name, InputStream inputStream)throws IOException, XlsxException{
		super(name);
		
		// Parsing is strict: START_DOCUMENT, a worksheet start tag, its children, the matching end
		// tag, then END_DOCUMENT. Any other event where a child is expected, including document
		// end, raises XlsxException.
		try {		
			//init
			cells = new ArrayList<ArrayList<Cell>>();
			colsTag = "";
			defaultStyle = null;
			
			//create parser
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        XmlPullParser parser = factory.newPullParser();	        
			parser.setInput(inputStream, "UTF-8");
			
			// start
			if(parser.getEventType()!=XmlPullParser.START_DOCUMENT) 
				throw new XlsxException("Sheet: invalid start document.");
			parser.next();
			
			// worksheet	
			if(parser.getEventType()!=XmlPullParser.START_TAG)
				throw new XlsxException("Sheet: no start tag.");
			if(parser.getName().compareTo("worksheet")!=0)
				throw new XlsxException("Sheet: bad start tag.");		
			
			// read worksheet children
			while(parser.next()!=XmlPullParser.END_TAG){		
				switch(parser.getEventType()){
				case XmlPullParser.COMMENT:
				case XmlPullParser.TEXT:
					break;	
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if(tagName.compareTo("cols")==0){
						// Each col start tag is rebuilt as a self-closing tag with its attributes
						// in parsed order, e.g. <col min="1" max="3" style="2" />. Other elements
						// inside cols are not copied.
						colsTag = "<cols>";
						int event = parser.next();
						while(!(event==XmlPullParser.END_TAG && 
							parser.getName().compareTo("cols")==0) && event!=XmlPullParser.END_DOCUMENT){
							if (event==XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("col")) {
								colsTag += "<col ";
								for (int i = 0; i < parser.getAttributeCount(); ++i) {
									if (parser.getAttributeName(i).equalsIgnoreCase("style")) {
										// A later col with a style overwrites an earlier one, so
										// the last one wins.
										defaultStyle = parser.getAttributeValue(i);
									}
									colsTag += parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i) + "\" ";
								}
								colsTag += "/>";
							}
							event = parser.next();
						}						
						if(parser.getName().compareTo("cols")==0)
							colsTag += "</cols>";
						else
							throw new XlsxException("Sheet: bad end tag <cols>");
					} else if(tagName.compareTo("sheetData")==0){		
						// Running counters for rows and cells that omit the r attribute: a missing
						// r takes the previous index plus one; columns restart at 0 in each row.
						int rowIndex = 0;
						int colIndex = 0;
						while(parser.next()!=XmlPullParser.END_TAG){
							switch(parser.getEventType()){
							case XmlPullParser.COMMENT:
							case XmlPullParser.TEXT:
								break;
							case XmlPullParser.START_TAG:
								if(parser.getName().equalsIgnoreCase("row")){
									// Columns restart for each row, even if the previous row ended
									// with a referenced cell.
									colIndex = 0;
									String ref = parser.getAttributeValue(null, "r");
									if(ref!=null)
										rowIndex = CellUtils.rowIndex(ref);
									
									while(parser.next()!=XmlPullParser.END_TAG){
										switch(parser.getEventType()){
										case XmlPullParser.COMMENT:
										case XmlPullParser.TEXT:
											break;
										case XmlPullParser.START_TAG:
											if(parser.getName().equalsIgnoreCase("c")){
												String ref2 = parser.getAttributeValue(null, "r");
												if(ref2!=null){
													// A cell's own reference overrides both counters. An
													// unreferenced cell after a cell placed at column k
													// goes to column k+1.
													rowIndex = CellUtils.cellRowIndex(ref2);
													colIndex = CellUtils.cellColIndex(ref2);
												}
												Cell cell = new Cell(parser);
												// Cells with neither formula nor value are dropped
												// here, so style-only cells are not kept and are not
												// saved again.
												setCellWithCheck(cell, rowIndex, colIndex);
												// increment col counter
												colIndex++;
											} else
												XlsxUtil.ignoreTag(parser);
											break;
										default:
											throw new XlsxException("Sheet: no start tag for child of <row>.");
										}
										
									}
									// increment row counter
									rowIndex++;
								} else
									XlsxUtil.ignoreTag(parser);
								break;						
							default:
								throw new XlsxException("Sheet: no start tag for child of <sheetData>.");
							}											
						}
						if(parser.getName().compareTo("sheetData")!=0)
							throw new XlsxException("Sheet: bad end tag <sheetData>");
					
					} else {
						XlsxUtil.ignoreTag(parser);
					}
					break;				
				default:
					throw new XlsxException("Sheet: no start tag.");
				}			
			}		
			if(parser.getName().compareTo("worksheet")!=0)
				throw new XlsxException("Sheet: bad end tag.");
			
			// After the worksheet end tag only the document end may follow; trailing content
			// raises.
			int et = parser.next();
			if(et!=XmlPullParser.END_DOCUMENT)
				throw new XlsxException("Sheet: invalid end document.");			
			
		} catch (XmlPullParserException e) {
			// The parser's message is not carried into the XlsxException.
			throw new XlsxException("Xml parser error.");
		}
	}
	
	/*
	 * Returns true if row is not empty, false otherwise
	 */
	private boolean isRowNotFree(int row) {
		// Rows past the end and rows holding only nulls count as empty; save skips them.
		if (row < cells.size()) {
			ArrayList<Cell> cellVector = cells.get(row);
			for (Cell cell : cellVector) {
				if (cell != null)
					return true;
			}
		}
		return false;
	}

	/**
	 * Called by save after mergeCells and before the worksheet end tag, so anything written here
	 * is nested inside worksheet.
	 */
	protected void addAdditionalDataToWorksheet(XmlSerializer out) throws IOException {	
	}

	// add row
	public void addRow(int rowIndex){
		ArrayList<Cell> vec = new ArrayList<Cell>();
		// Later rows shift down by one; rowIndex must lie between 0 and the row count, or
		// ArrayList throws IndexOutOfBoundsException.
		cells.add(rowIndex, vec);
	}
	
	
	// clear sheet
	public void clear(){		
		// Leaves colsTag and defaultStyle as they were.
		cells = new ArrayList<ArrayList<Cell>>();
		merges = new ArrayList<Merge>();
	}

	// delete column
	public void deleteColumn(int index){
		// Cells to the right of index shift left by one in each row long enough to have that
		// column; shorter rows are left unchanged.
		for(List<Cell> vector:cells){
			if(vector.size()>index)
				vector.remove(index);
		}
	}
	
	// delete row
	public void deleteRow(int r){
		// An out-of-range row index is ignored.
		if(r>=0&&cells.size()>r)
			cells.remove(r);
	}

		
	// get cell
	public Cell getCell(int r, int c){
		// Returns null past the end of a row or the grid. A negative index passes this check and
		// makes ArrayList.get throw.
		if(r<cells.size()){
			ArrayList<Cell> vector = cells.get(r);
			if(c<vector.size())
				return vector.get(c);
		}			
		return null;
	}

	// get column by string value in first row
	public int getCol(String val, XlsxStrings sharedStrings){
		// Reads each first-row value as a shared-string index and compares the string
		// case-insensitively. It returns the first matching column, or -1 for no match or no rows;
		// an XlsxException is printed and that column skipped.
		int index = -1;
		if(cells.size()<1) return index;
		ArrayList<Cell> vector = cells.get(0);
		for(int c=0;c<vector.size()&&index==-1;c++){
			Cell cell = vector.get(c);
			if(cell!=null){
				String s = cell.getValue();
				if(s!=null){
					try {
						int idx = XlsxUtil.stringIndex(s);
						String sv = sharedStrings.getString(idx);
						if(sv!=null&&sv.equalsIgnoreCase(val))
							index = c;
					} catch(XlsxException e){
						e.printStackTrace();
					}
				}
			}
		}				
		return index;
	}
	
	// get count of cols
	public int getColCount(){
		// Width is that of the longest row; save uses it to bound its column loop.
		int result = 0;
		for(ArrayList<Cell> vector:cells){
			if(vector.size()>result)
				result = vector.size();
		}			
		return result;
	}

	// get default style
	public String getDefaultStyle(){		
		return defaultStyle;		
	}


	// get count of rows
	public int getRowCount(){
		// Counts trailing rows even when they hold only nulls.
		return cells.size();
	}	

		
	// save sheet
	public void save(OutputStream out)throws IOException, XlsxException{
		try{	
			//create xml serializer
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);					
		
			// start document
			serializer.startDocument("UTF-8", true);
		
			// worksheet
			serializer.startTag(null, "worksheet");		
			serializer.attribute(null, "xmlns", XMLNS);
			serializer.attribute(null, "xmlns:r", XMLNSR);
			
			// cols tag
			if(colsTag.length()>0){						
				// Flushing first pushes the buffered worksheet start tag to the stream, so the raw
				// cols bytes land after it and not inside it.
				serializer.flush();
				out.write(colsTag.getBytes());
			}
			
			
			// sheetData
			serializer.startTag(null, "sheetData");
			// Computed once; the grid is not changed during the loop.
			int rows = getRowCount();
			int cols = getColCount();				
			
			for(int r=0;r<rows;++r){					
				if (isRowNotFree(r)) {
					// startRow
					serializer.startTag(null, "row");
					// Explicit r attributes keep positions when empty rows and null gaps are left
					// out, since the reader honours r.
					serializer.attribute(null, "r", CellUtils.rowIndexStr(r));
					
					for(int c=0;c<cols;++c){
						Cell cell = getCell(r, c);
						if(cell!=null){
							// startCell
							serializer.startTag(null, "c");
							serializer.attribute(null, "r", CellUtils.cellIndexStr(r,c));
							// Type and style attributes are left out when null.
							if(cell.getType()!=null)
								serializer.attribute(null, "t", cell.getType());
							if(cell.getStyle()!=null)
								serializer.attribute(null, "s", cell.getStyle());
							// cell formula 
							String f = cell.getF();
							// The formula element goes before the value element.
							if(f!=null){
								serializer.startTag(null, "f");
								serializer.text(f);
								serializer.endTag(null, "f");
							}
							// cell value 
							String v = cell.getValue();
							if(v!=null){
								serializer.startTag(null, "v");
								serializer.text(v);
								serializer.endTag(null, "v");
							}
							// endCell
							serializer.endTag(null, "c");
						}				
					}
					// endRow
					serializer.endTag(null, "row");
				}							
			}	
			// endSheetData
			serializer.endTag(null, "sheetData");
		
			// save merges;
			if (merges.size() != 0 ) {
				serializer.startTag(null, "mergeCells");
				// count equals the number of mergeCell children written below.
				serializer.attribute(null, "count", "" + merges.size());
				for(Merge merge:merges){
					serializer.startTag(null, "mergeCell");
					serializer.attribute(null, "ref", merge.getValue());
					serializer.endTag(null, "mergeCell");
				}
				serializer.endTag(null, "mergeCells");
			}
			
			// add additional data from subclasses
			addAdditionalDataToWorksheet(serializer);
		
			// endWorksheet
			serializer.endTag(null, "worksheet");
		
			// endDocument
			serializer.endDocument();
		} catch (XmlPullParserException e) {
			throw new XlsxException("Xml parser error.");
		}
	};
	
	// set cell
	public void setCell(Cell cell, int r, int c){
		// create vector if neccessary
		ArrayList<Cell> vector = null;
		// Rows past the end are appended as empty lists; the last appended one is the target.
		// Example: size 2, r = 4 gives d = 2, the loop runs for d = 2, 1 and 0 and adds rows 2, 3
		// and 4. A negative r makes cells.get throw.
		int size = cells.size();
		if(r<size){
			vector = cells.get(r);
		} else{
			int d = r-cells.size();
			while(d-->=0){
				vector = new ArrayList<Cell>();
				cells.add(vector);
			}
		}
		// update vector
		if(vector!=null){
			// The row is padded with nulls up to column c. Example: empty row, c = 3 gives d = 3,
			// and four nulls fill indexes 0 to 3 before set(3).
			if(c>=vector.size()){
				int d = c-vector.size();
				while(d-->=0)
					vector.add(null);
			}
			vector.set(c,cell);			
		}
	}
	public void setCellWithCheck(Cell cell, int r, int c){
		// A null cell, or one with neither formula nor value, is not stored, and any cell already
		// at that position stays.
		if(cell==null) return;
		// skip cells that have neither formula nor value
		String f = cell.getF();
		String v = cell.getValue();
		if(f!=null||v!=null){			
			setCell(cell, r, c);
		}
	}
	
}
