/*
 * Collects non-empty record descriptions, either as a list holding each text once or as a map from
 * text to how many records carry it.
 */
package com.briratra.model.data;

import com.briratra.model.data.xlsx.sheet.recording.Record;

import java.util.List;
import java.util.Map;

public class DescriptionExtractor {
    public <T extends Record> void getDescriptions(List<T> recordSheet, List<String> descriptions) {
        for (T record : recordSheet) {
            String text = record.getDescription();
            // Only a zero-length text is skipped; a text made of spaces is kept.
            if (text.length() != 0 && !descriptions.contains(text)) {
                descriptions.add(text);
            }
        }
    }

    public <T extends Record> void getDescriptions(List<T> recordSheet, Map<String, Integer> descriptions) {
        for (T record : recordSheet) {
            String text = record.getDescription();
            if (text.length() == 0)
                continue;
            // Example: descriptions "tea", "", "tea" leave {tea=2}; counts add to any already in
            // the map.
            if (!descriptions.containsKey(text))
                descriptions.put(text, 1);
            else
                descriptions.put(text, descriptions.get(text) + 1);
        }
    }
}
