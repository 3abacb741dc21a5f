package com.briratra.model.data.xlsx.internal;

import com.briratra.model.data.xlsx.XlsxException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class XlsxUtil {

    /**
     * Skips the current start tag with everything inside it. Returns with the parser on the
     * matching end tag, so callers go on with parser.next().
     */
    public static void ignoreTag(XmlPullParser parser) throws XmlPullParserException, IOException, XlsxException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XlsxException("Unexpected end of document.");
            }
        }
    }

    /**
     * The index of a shared string, e.g. the <v> text "12" of a t="s" cell.
     */
    public static int stringIndex(String value) throws XlsxException {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new XlsxException("Bad string index: " + value);
        }
    }

    /**
     * Everything before the last "/", e.g. "xl/workbook.xml" gives "xl".
     */
    public static String getParentPath(String path) throws XlsxException {
        int index = path.lastIndexOf('/');
        if (index < 0)
            throw new XlsxException("No parent folder in " + path);
        return path.substring(0, index);
    }

    /**
     * Everything after the last "/", e.g. "../charts/chart1.xml" gives "chart1.xml"; null gives
     * null.
     */
    public static String getFileName(String path) {
        if (path == null)
            return null;
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
