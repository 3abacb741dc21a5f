package com.briratra.model.data.xlsx.internal;

import com.briratra.model.data.xlsx.XlsxException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared strings part. Each <si> is kept as plain text: rich text runs are joined and their
 * formatting is not written back. Synchronized, because the widget updater reads the same file on
 * a background thread.
 */
public class XlsxStrings extends XlsxElement {
    private final List<String> strings = new ArrayList<>();
    private final Map<String, Integer> indexes = new HashMap<>();

    public XlsxStrings(String path, InputStream in) throws IOException, XlsxException {
        super(path);
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            StringBuilder text = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("si"))
                        text = new StringBuilder();
                    else if (name.equals("rPh"))
                        // phonetic hints are not part of the text
                        XlsxUtil.ignoreTag(parser);
                    else if (name.equals("t") && text != null)
                        text.append(parser.nextText());
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("si")) {
                    add(text.toString());
                    text = null;
                }
            }
        } catch (XmlPullParserException e) {
            throw new XlsxException("Xml parser error in " + path + ": " + e.getMessage());
        }
    }

    private int add(String s) {
        strings.add(s);
        // The first of equal entries is the one reused.
        if (!indexes.containsKey(s))
            indexes.put(s, strings.size() - 1);
        return strings.size() - 1;
    }

    /**
     * Returns the index of an entry equal to s, adding one when there is none; null counts as "".
     */
    public synchronized int addString(String s) {
        if (s == null)
            s = "";
        Integer index = indexes.get(s);
        return index != null ? index : add(s);
    }

    public synchronized String getString(int index) throws XlsxException {
        if (index < 0 || index >= strings.size())
            throw new XlsxException("No shared string " + index);
        return strings.get(index);
    }

    private static void writeEscaped(Writer writer, String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&')
                writer.write("&amp;");
            else if (c == '<')
                writer.write("&lt;");
            else if (c == '>')
                writer.write("&gt;");
            else if (c == '\r')
                writer.write("&#13;");
            // Control characters are not allowed in XML 1.0 (SMS text may hold them), and are
            // dropped.
            else if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF || c == '\t' || c == '\n')
                writer.write(c);
        }
    }

    /**
     * Leaves the stream open, as it is the zip stream.
     */
    public synchronized void save(OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out, "UTF-8");
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                + "<sst xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" count=\""
                + strings.size() + "\" uniqueCount=\"" + strings.size() + "\">");
        for (String s : strings) {
            writer.write("<si><t xml:space=\"preserve\">");
            writeEscaped(writer, s);
            writer.write("</t></si>");
        }
        writer.write("</sst>");
        writer.flush();
    }
}
