package com.briratra.model.data.xlsx.sheet.sms;

import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.sms.TemplateHelper;
import com.briratra.view.sms.template.SmsPartType;

/**
 * A span [start, end) of an SMS text marked with a part type; it renders as the tag markup that
 * DataSmsTemplate parses back into items.
 */
public class Block {
    public static final String TagFixBegin = "<-- fix begin -->";
    public static final String TagFixEnd = "<-- fix end -->";
    public static final String TagSum = "<-- sum -->";
    public static final String TagBalance = "<-- balance -->";
    public static final String TagPlaceBegin = "<-- place begin -->";
    public static final String TagPlaceEnd = "<-- place end -->";
    public static final String TagPlace = "<-- place -->";

    private int start;
    private int end;
    private SmsPartType type;

    public Block(int start, int end, SmsPartType type) {
        this.start = start;
        this.end = end;
        this.type = type;
    }

    /**
     * A place under an SMS category, or under none (read back the same way), renders as a bare tag
     * with no text, so any place text matches; otherwise the place text is kept between begin and
     * end tags.
     */
    private String getStringRepresentationForPlace(String sms, CategoryBase category) {
        if (category == null || TemplateHelper.isSmsCategory(category)) {
            return TagPlace;
        }
        return TagPlaceBegin + sms.substring(start, end) + TagPlaceEnd;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    /**
     * Fix and place text come from sms.substring(start, end), so start and end must lie within
     * sms. Sum and balance render as bare tags because their values change per message. An unknown
     * type gives null.
     */
    public String getStringRepresentation(String sms, CategoryBase category) {
        if (type == SmsPartType.Fix) {
            return TagFixBegin + sms.substring(start, end) + TagFixEnd;
        } else if (type == SmsPartType.Sum) {
            return TagSum;
        } else if (type == SmsPartType.Place) {
            return getStringRepresentationForPlace(sms, category);
        } else if (type == SmsPartType.Balance) {
            return TagBalance;
        } else {
            return null;
        }
    }

    public SmsPartType getType() {
        return type;
    }
}
