/*
 * Parses a tagged SMS template body into an ordered list of fixed-text, sum, balance and place
 * parts, then matches SMS texts against that list to pull out a sum, an optional balance and a
 * place. The public constructor stores the fields and then calls setTemplateBody, which walks the
 * body tag by tag, records where the sum, place and balance parts sit, and rejects bodies whose
 * sum or balance is not bounded by fixed text. getTemplateData lowercases the SMS and walks the
 * parts with one shared character offset. The first part that fails ends the walk and leaves the
 * sum at -1. The object also travels through Android Parcels, without its category.
 */
package com.briratra.model.data.xlsx.sheet.sms;

import android.os.Parcel;
import android.os.Parcelable;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.sms.TemplateHelper;
import com.briratra.model.utils.FileLogger;
import com.briratra.model.utils.NumberCorrector;
import com.briratra.view.sms.template.SmsPartType;
import com.briratra.view.sms.template.SmsSumConverter;

import java.util.ArrayList;

public class DataSmsTemplate implements Parcelable {
    /**
     * Android rebuilds instances from a Parcel through CREATOR, which hands the Parcel to the
     * private constructor.
     */
    public static final Creator<DataSmsTemplate> CREATOR =
            new Creator<DataSmsTemplate>() {
                public DataSmsTemplate createFromParcel(Parcel in) {
                    return new DataSmsTemplate(in);
                }

                public DataSmsTemplate[] newArray(int size) {
                    return new DataSmsTemplate[size];
                }
            };

    private static final String TagBegin = "<--";
    private FlowType type;
    private String sender;
    private String name;
    private String templateBody;
    private String account;
    private String dstAccount;
    private CategoryBase category;
    private int rowIndex;
    /**
     * Parts in template order. Fix values are stored lowercased, Sum and Balance values are empty
     * strings, and Place values hold the text between place tags or are empty for a bare place
     * tag.
     */
    private ArrayList<Item> items;
    /**
     * Index into items of the sum part, or -1; if the body has several sum tags, the last one
     * parsed wins.
     */
    private int sumIdx = -1;
    /**
     * Same convention for the place and balance parts; a placeIdx of -1 makes getPlaceForSms
     * return the template name instead.
     */
    private int placeIdx = -1;
    private int balanceIdx = -1;

    /**
     * Restores the values written by writeToParcel, in the same order: the strings, rowIndex, the
     * part indexes and the items. Category is not restored.
     */
    private DataSmsTemplate(Parcel in) {
        // An empty or null type string becomes a null FlowType, mirroring the empty string
        // writeToParcel writes for a null type.
        this.type = getFlowType(in.readString());
        this.sender = in.readString();
        this.name = in.readString();
        this.templateBody = in.readString();
        this.account = in.readString();
        this.dstAccount = in.readString();
        this.rowIndex = in.readInt();
        this.sumIdx = in.readInt();
        this.placeIdx = in.readInt();
        this.balanceIdx = in.readInt();
        int itemCount = in.readInt();
        this.items = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            // SmsPartType.valueOf throws on a name it does not know, so the Parcel must come from
            // writeToParcel.
            SmsPartType partType = SmsPartType.valueOf(in.readString());
            String partValue = in.readString();
            this.items.add(new Item(partType, partValue));
        }
    }

    public DataSmsTemplate(FlowType type, String sender, String name, String templateBody, String account, String dstAccount, CategoryBase category,
                           int rowIndex) throws MofixException {
        this.type = type;
        this.sender = sender;
        this.name = name;
        this.category = category;
        this.account = account;
        this.dstAccount = dstAccount;
        this.rowIndex = rowIndex;

        // Parsing must run after type and category are set, because tryToGetPlaceItem reads both;
        // a malformed body makes the constructor throw MofixException.
        setTemplateBody(templateBody);
    }

    private void checkBalanceOrder() throws MofixException {
        if (balanceIdx != -1) {
            checkValueOrder(balanceIdx, R.string.error_template_balance_surround);
        }
    }

    private void checkItemsOrder() throws MofixException {
        // The sum is checked first, so a missing sum is reported before any balance problem.
        checkSumOrder();
        checkBalanceOrder();
    }

    private void checkSumOrder() throws MofixException {
        if (sumIdx == -1) {
            throw new MofixException(StringHelper.getString(R.string.error_in_template_sum_not_found));
        }
        checkValueOrder(sumIdx, R.string.error_template_2);
    }

    /**
     * Any exception from the checks, such as an index out of range, becomes the same
     * MofixException. Example: items Place, Sum, Fix give sumIdx 1, whose previous part is Place
     * and next is Fix, so it passes; Fix, Sum, Sum give sumIdx 2, whose previous part is Sum, so
     * it fails.
     */
    private void checkValueOrder(int itemIdx, int errMsgResId) throws MofixException {
        try {
            if (!isValueBeginCorrect(itemIdx) || !isValueEndCorrect(itemIdx)) {
                throw new MofixException(StringHelper.getString(errMsgResId));
            }
        } catch (Exception e) {
            throw new MofixException(StringHelper.getString(errMsgResId));
        }
    }

    private boolean compareNullable(Object left, Object right) {
        if (left == null && right == null) {
            return true;
        } else if (left == null) {
            return false;
        } else {
            return left.equals(right);
        }
    }

    /**
     * The sumIdx parameter here carries a character offset into sms, not the field. The search
     * runs Backward only when the place part is last; getPlaceForSms returns before calling this
     * in that case, so from there it is always Forward. The first element of the returned pair
     * serves as the end of the place text.
     */
    private int findSumOffset(int sumIdx, String sms) {
        return NumberCorrector.findDecimalItem(sms, sumIdx, placeIdx + 1 == items.size() ? NumberCorrector.SearchDirection.Backward : NumberCorrector.SearchDirection.Forward).first;
    }

    private FlowType getFlowType(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        return FlowType.valueOf(name);
    }

    /**
     * The following part is a Fix, because the order checks allow only a Fix after a sum or
     * balance; its value is lowercased, so it is searched for in the lowercased SMS.
     */
    private int getItemEnd(String sms, int offset, int itemIdx) {
        if (itemIdx == items.size() - 1) { // if it is the last item
            return sms.length();
        } else {
            return sms.indexOf(items.get(itemIdx + 1).getValue(), offset);
        }
    }

    private String getPlaceForSms(String normalizeSms, String originSms, int offset) {
        if (placeIdx == -1) {
            return name;
        }

        String place = items.get(placeIdx).getValue();
        // An empty place value means the place is cut out of the SMS itself, between offset and
        // the start of the next part.
        if (place == null || place.equals("")) {
            if (offset == -1) {
                return null;
            }

            boolean isPlacePartLastInTemplate = placeIdx + 1 == items.size();
            if (isPlacePartLastInTemplate) {
                // A trailing place takes the rest of the original SMS, keeping its casing.
                return originSms.substring(offset, normalizeSms.length());
            }

            SmsPartType nextPartType = items.get(placeIdx + 1).getType();

            // Only a following Fix or Sum can bound an empty place; any other next part leaves
            // placeEnd at -1, and the match fails.
            int placeEnd = -1;
            if (nextPartType == SmsPartType.Fix) {
                placeEnd = normalizeSms.indexOf(items.get(placeIdx + 1).getValue(), offset);
            } else if (nextPartType == SmsPartType.Sum) {
                placeEnd = findSumOffset(offset + 1, normalizeSms);
            }

            if (placeEnd == -1) {
                return null;
            }

            try {
                // The indexes come from the lowercased copy but cut the original, so both strings
                // are assumed to have the same length; an out-of-range cut is logged and yields
                // null.
                place = originSms.substring(offset, placeEnd);
            } catch (Exception e) {
                FileLogger.log(e);
                FileLogger.logMessage("String: " + originSms + ", start " + offset + ", end " + placeEnd);
                return null;
            }
        } else if (normalizeSms.indexOf(place.toLowerCase(), offset) == -1) {
            return null;
        }
        return place;
    }

    private TemplateData getTemplateDataFromNormalizeSms(String normalizeSms, String originSms) {
        int offset = 0;
        double sum = -1;
        double balance = -1;
        String place = null;
        for (Item item : items) {
            if (item.getType() == SmsPartType.Fix) {
                // Example: parts Fix "paid ", Sum, Fix " usd" against "paid 12.50 usd at shop":
                // "paid " is found at 0, so offset becomes 5; the sum then spans 5 to 10, where "
                // usd" starts; that Fix is found at 10, so offset becomes 14.
                int newOffset = normalizeSms.indexOf(item.getValue(), offset);
                if (newOffset == -1) {
                    sum = -1;
                    break;
                } else {
                    offset = newOffset + item.getValue().length();
                }
            } else if (item.getType() == SmsPartType.Sum) {
                // Offset is not moved past the number; the next part, a Fix, is found by searching
                // forward from here. A failed sum breaks with sum already -1.
                sum = getSumForSms(normalizeSms, offset);
                if (sum == -1) {
                    break;
                }
            } else if (item.getType() == SmsPartType.Balance) {
                // A missing balance forces sum to -1, so the whole match fails.
                balance = getBalanceForSms(normalizeSms, offset);
                if (balance == -1) {
                    sum = -1;
                    break;
                }
            } else if (item.getType() == SmsPartType.Place) {
                place = getPlaceForSms(normalizeSms, originSms, offset);
                if (place == null) {
                    sum = -1;
                    break;
                } else {
                    // Offset advances by the place length, as if the place started exactly at
                    // offset.
                    offset += place.length();
                }
            }
        }

        // A failed walk still returns any balance and place found before the break, alongside a
        // sum of -1.
        return new TemplateData(sum, balance, place);
    }

    private double getValue(String sms, int offset, int itemIdx) {
        // The value runs from offset up to getItemEnd; each failure, including a conversion error,
        // yields -1.
        if (itemIdx == -1) {
            return -1;
        }
        if (offset == -1) {
            return -1;
        }

        int end = getItemEnd(sms, offset, itemIdx);
        if (end == -1) {
            return -1;
        }

        String value = sms.substring(offset, end);
        double res;
        try {
            res = SmsSumConverter.toDouble(value);
        } catch (Exception e) {
            res = -1;
        }
        return res;
    }

    private int handleTemplatePart(String templ, int offset) throws MofixException {
        // Only the next "<--" is examined, so text outside fix tags, such as words before the
        // first tag, is skipped.
        int newOffset = templ.indexOf(TagBegin, offset);
        if (newOffset == -1) {
            return -1;
        }
        int fixOffset = tryToGetFixItem(templ, newOffset);
        if (fixOffset != -1) {
            return fixOffset;
        }

        int sumOffset = tryToGetSumItem(templ, newOffset);
        if (sumOffset != -1) {
            return sumOffset;
        }

        int placeOffset = tryToGetPlaceItem(templ, newOffset);
        if (placeOffset != -1) {
            return placeOffset;
        }

        int balanceOffset = tryToGetBalanceItem(templ, newOffset);
        if (balanceOffset != -1) {
            return balanceOffset;
        }

        // An unknown tag also returns -1, which ends parsing and drops the rest of the body.
        return -1;
    }

    private boolean isValueBeginCorrect(int itemIdx) {
        // A sum or balance may open the template, or follow fixed text or a place, but not another
        // value part.
        if (itemIdx == 0) {
            return true;
        }
        SmsPartType prevItemType = typeOf(itemIdx - 1);

        return prevItemType == SmsPartType.Fix || prevItemType == SmsPartType.Place;
    }

    private boolean isValueEndCorrect(int itemIdx) {
        // A sum or balance may close the template; otherwise fixed text must follow, because
        // getItemEnd finds the value's end by searching for the next part's text.
        return items.size() - 1 == itemIdx || typeOf(itemIdx + 1) == SmsPartType.Fix;
    }

    private void setTemplateBody(String templateBody) throws MofixException {
        this.templateBody = templateBody;
        // The items list is rebuilt from scratch; the loop feeds each returned end offset back in
        // until no further tag is found.
        this.items = new ArrayList<>();
        this.sumIdx = -1;
        this.placeIdx = -1;

        int offset = handleTemplatePart(templateBody, 0);
        while (offset != -1) {
            offset = handleTemplatePart(templateBody, offset);
        }
        checkItemsOrder();
    }

    private int tryToGetBalanceItem(String templ, int offset) {
        int itemStart = templ.indexOf(Block.TagBalance, offset);
        if (itemStart != -1 && itemStart == offset) {
            // The balance part records its index before being appended, so balanceIdx equals its
            // position in items.
            this.balanceIdx = items.size();
            items.add(new Item(SmsPartType.Balance, ""));
            itemStart += Block.TagBalance.length();
            return itemStart;
        }
        return -1;
    }

    private int tryToGetFixItem(String templ, int offset) throws MofixException {
        int fixItemStart = templ.indexOf(Block.TagFixBegin, offset);
        // Each tryToGet method matches only when its tag starts exactly at offset. Example: "<--
        // fix begin -->Card<-- fix end -->" at 0 gives text from 17 to 21, stored as "card", and
        // returns 21 + 15 = 36.
        if (fixItemStart != -1 && fixItemStart == offset) {
            fixItemStart += Block.TagFixBegin.length();
            int fixItemEnd = templ.indexOf(Block.TagFixEnd, fixItemStart);
            if (fixItemEnd == -1) {
                throw new MofixException(StringHelper.getString(R.string.error_in_template));
            }
            String fixItem = templ.substring(fixItemStart, fixItemEnd);
            fixItem = fixItem.toLowerCase();
            items.add(new Item(SmsPartType.Fix, fixItem));
            fixItemEnd += Block.TagFixEnd.length();
            return fixItemEnd;
        }
        return -1;
    }

    private int tryToGetPlaceItem(String templ, int offset) throws MofixException {
        // Transfer templates accept either place form; other flow types with no category or an SMS
        // category accept only the bare place tag.
        if (type == FlowType.Transfer) {
            return tryToGetPlaceWithValue(templ, offset);
        }
        if (category == null || TemplateHelper.isSmsCategory(category)) {
            return tryToGetPlaceWithoutValue(templ, offset);
        } else {
            return tryToGetPlaceWithValue(templ, offset);
        }
    }

    private int tryToGetPlaceWithValue(String templ, int offset) throws MofixException {
        // If no place begin tag sits at offset, this falls back to the bare place tag.
        int placeStart = templ.indexOf(Block.TagPlaceBegin, offset);
        if (placeStart != -1 && placeStart == offset) {
            placeStart += Block.TagPlaceBegin.length();
            int placeEnd = templ.indexOf(Block.TagPlaceEnd, placeStart);
            if (placeEnd == -1) {
                throw new MofixException(StringHelper.getString(R.string.error_in_template));
            }
            // The place text is kept as written; getPlaceForSms lowercases it only when searching.
            String placeValue = templ.substring(placeStart, placeEnd);
            this.placeIdx = items.size();
            items.add(new Item(SmsPartType.Place, placeValue));
            placeEnd += Block.TagPlaceEnd.length();
            return placeEnd;
        }

        return tryToGetPlaceWithoutValue(templ, offset);
    }

    private int tryToGetPlaceWithoutValue(String templ, int offset) {
        int placeStart = templ.indexOf(Block.TagPlace, offset);
        if (placeStart != -1 && placeStart == offset) {
            this.placeIdx = items.size();
            items.add(new Item(SmsPartType.Place, ""));
            placeStart += Block.TagPlace.length();
            return placeStart;
        }
        return -1;
    }

    private int tryToGetSumItem(String templ, int offset) {
        int sumItemStart = templ.indexOf(Block.TagSum, offset);
        if (sumItemStart != -1 && sumItemStart == offset) {
            this.sumIdx = items.size();
            items.add(new Item(SmsPartType.Sum, ""));
            sumItemStart += Block.TagSum.length();
            return sumItemStart;
        }
        return -1;
    }

    private SmsPartType typeOf(int partIdx) {
        return items.get(partIdx).getType();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataSmsTemplate)) {
            return false;
        }
        DataSmsTemplate t = (DataSmsTemplate) obj;
        // Only the row index, type, sender, name, category and accounts are compared; the body and
        // parsed parts are not. Sender is compared directly, the others through compareNullable.
        return rowIndex == t.rowIndex &&
                type == t.type &&
                sender.equals(t.sender) &&
                compareNullable(name, t.name) &&
                compareNullable(category, t.category) &&
                compareNullable(account, t.account) &&
                compareNullable(dstAccount, t.dstAccount);
    }

    public String getAccount() {
        return account;
    }

    public double getBalanceForSms(String normalizeSms, int offset) {
        // Returns -1 when the template has no balance part, since getValue rejects an index of -1.
        return getValue(normalizeSms, offset, balanceIdx);
    }

    public CategoryBase getCategory() {
        return category;
    }

    public String getDstAccount() {
        return dstAccount;
    }

    public String getName() {
        return name;
    }

    public String getPlaceValue() {
        // Returns the stored place text, which is empty for a bare place tag and null when there
        // is no place part.
        if (placeIdx == -1) {
            return null;
        }

        return items.get(placeIdx).getValue();
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public String getSender() {
        return sender;
    }

    public double getSumForSms(String normalizeSms, int offset) {
        return getValue(normalizeSms, offset, sumIdx);
    }

    public String getTemplateBody() {
        return templateBody;
    }

    public TemplateData getTemplateData(String sms) {
        // The lowercased copy is used for searching and the original for cutting place text, so a
        // found place keeps its casing.
        if (items.size() == 0 || sms == null) {
            return new TemplateData(-1, -1, null);
        }

        return getTemplateDataFromNormalizeSms(sms.toLowerCase(), sms);
    }

    public FlowType getType() {
        return type;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String typeStr;
        if (this.type != null) {
            typeStr = this.type.name();
        } else {
            typeStr = "";
        }

        // Writes in the exact order the private constructor reads; the category is not written, so
        // a rebuilt template has a null category.
        dest.writeString(typeStr);
        dest.writeString(this.sender);
        dest.writeString(this.name);
        dest.writeString(this.templateBody);
        dest.writeString(this.account);
        dest.writeString(this.dstAccount);
        dest.writeInt(this.rowIndex);
        dest.writeInt(this.sumIdx);
        dest.writeInt(this.placeIdx);
        dest.writeInt(this.balanceIdx);
        dest.writeInt(this.items.size());
        for (Item item : this.items) {
            dest.writeString(item.getType().name());
            dest.writeString(item.getValue());
        }
    }

    /**
     * One parsed part: its type and the lowercased fixed text, the place text, or an empty string.
     */
    private static class Item {
        private SmsPartType type;
        private String value;

        Item(SmsPartType type, String value) {
            this.type = type;
            this.value = value;
        }

        public SmsPartType getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
