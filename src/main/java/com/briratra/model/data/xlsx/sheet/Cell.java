/*
 * Holds one spreadsheet cell: its type and style attributes, formula text and raw value, either
 * read from a <c> element or built in code. For cells of type "s" the raw value is an index into
 * the shared string table, which getRealValue resolves through the XlsxStrings passed in. The
 * resolved text and the parsed number are cached, and setValue clears both caches so they are
 * rebuilt from the new value.
 */
package com.briratra.model.data.xlsx.sheet;

import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.internal.XlsxStrings;
import com.briratra.model.data.xlsx.internal.XlsxUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Cell {

    private double doubleValue;
    /**
     * A separate flag is needed because any double, zero included, is a valid cached value.
     */
    private boolean isDoubleInitialized = false;

    private String type;
    private String style;
    private String f;
    private String value;
    /**
     * Cache of the resolved text; null means not yet resolved, or no value.
     */
    private String realValue = null;

    public Cell() {
    }

    public Cell(String style) {
        if (style != null) {
            setStyle(style);
        }
    }

    /**
     * Expects the parser on the start tag of <c> and consumes events up to its end tag. The text
     * of <v> becomes value and the text of <f> becomes f, with the last text event winning if
     * there are several. Other child elements are skipped with ignoreTag, and comments and text
     * between children are ignored. Child names match ignoring case, but their end tags must read
     * exactly "v" or "f". Any other event, such as end of document, throws, and parser errors are
     * rethrown as XlsxException with a fixed message.
     */
    public Cell(XmlPullParser parser) throws XlsxException, IOException {
        try {
            this.type = parser.getAttributeValue(null, "t");
            this.style = parser.getAttributeValue(null, "s");
            while (parser.next() != XmlPullParser.END_TAG) {
                switch (parser.getEventType()) {
                    case XmlPullParser.COMMENT:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("v")) {
                            while (parser.next() != XmlPullParser.END_TAG) {
                                switch (parser.getEventType()) {
                                    case XmlPullParser.COMMENT:
                                        break;
                                    case XmlPullParser.TEXT:
                                        this.value = parser.getText();
                                        break;
                                    case XmlPullParser.START_TAG:
                                        XlsxUtil.ignoreTag(parser);
                                        break;
                                    default:
                                        throw new XlsxException("Sheet.Cell: no start tag for child of <v>.");
                                }
                            }
                            if (parser.getName().compareTo("v") != 0) throw new XlsxException("Sheet.Cell: bad end tag.");
                        } else if (parser.getName().equalsIgnoreCase("f")) {
                            while (parser.next() != XmlPullParser.END_TAG) {
                                switch (parser.getEventType()) {
                                    case XmlPullParser.COMMENT:
                                        break;
                                    case XmlPullParser.TEXT:
                                        this.f = parser.getText();
                                        break;
                                    case XmlPullParser.START_TAG:
                                        XlsxUtil.ignoreTag(parser);
                                        break;
                                    default:
                                        throw new XlsxException("Sheet.Cell: no start tag for child of <f>.");
                                }
                            }
                            if (parser.getName().compareTo("f") != 0) throw new XlsxException("Sheet.Cell: bad end tag.");
                        } else {
                            XlsxUtil.ignoreTag(parser);
                        }
                        break;
                    default:
                        throw new XlsxException("Sheet.Cell: no start tag for child of <c>.");
                }
            }
        } catch (XmlPullParserException e) {
            throw new XlsxException("Xml parser error.");
        }

    }

    private boolean isStringValue() {
        return (type != null) && (type.compareTo("s") == 0);
    }

    /**
     * Returns the cached number when there is one; otherwise it parses the resolved text. "12.5"
     * gives 12.5, which is cached, while "abc" or a missing value gives defaultValue without
     * caching, so parsing is tried again on the next call.
     */
    public double getDoubleValue(XlsxStrings strings, double defaultValue) throws XlsxException {
        if (isDoubleInitialized) {
            return doubleValue;
        } else {
            String realValue = getRealValue(strings);
            if (realValue == null) {
                return defaultValue;
            }
            double value;
            try {
                value = Double.parseDouble(realValue);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
            doubleValue = value;
            isDoubleInitialized = true;
            return value;
        }
    }

    public String getF() {
        return f;
    }

    /**
     * A missing value returns null and is left unresolved. For type "s", value "3" yields the
     * shared string at the index stringIndex derives from "3"; for other types it yields the raw
     * value itself.
     */
    public String getRealValue(XlsxStrings strings) throws XlsxException {
        if (realValue != null) {
            return realValue;
        } else {
            if (value != null) {
                if (isStringValue()) {
                    realValue = strings.getString(XlsxUtil.stringIndex(value));
                } else {
                    realValue = value;
                }
            }
            return realValue;
        }
    }

    public String getStyle() {
        return style;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Both caches are reset here, so text or numbers resolved earlier never outlive a change of
     * value.
     */
    public void setValue(String value) {
        this.value = value;
        this.isDoubleInitialized = false;
        this.realValue = null;
    }

}
