/*
 * Converts sale receipts between JSON text and SaleReceipt objects using org.json. deSerialize
 * reads the totals and time, an optional user, and then the items: it first collects the names
 * listed under stornoItems and then drops every parsed item whose name appears there. serialize
 * writes back only those same receipt fields plus each item's name, sum, quantity and price, so
 * its output carries every key deSerialize requires. Parse problems end in null or in skipped
 * entries rather than in thrown exceptions.
 */
package com.briratra.model.salereceipts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptSerializer {
    private static final String KktRegId = "kktRegId";
    private static final String Storno = "storno";
    private static final String RetailPlaceAddress = "retailPlaceAddress";
    private static final String Modifiers = "modifiers";
    private static final String Nds18 = "nds18";
    private static final String NdsNo = "ndsNo";
    private static final String FiscalDriveNumber = "fiscalDriveNumber";
    private static final String CashTotalSum = "cashTotalSum";
    private static final String EcashTotalSum = "ecashTotalSum";
    private static final String Markup = "markup";
    private static final String FiscalSign = "fiscalSign";
    private static final String Operator = "operator";
    private static final String FiscalDocumentNumber = "fiscalDocumentNumber";
    private static final String DateTime = "dateTime";
    private static final String UserInn = "userInn";
    private static final String RequestNumber = "requestNumber";
    private static final String TaxationType = "taxationType";
    private static final String Sum = "sum";
    private static final String Discount = "discount";
    private static final String Quantity = "quantity";
    private static final String Price = "price";
    private static final String Nds0 = "nds0";
    private static final String TotalSum = "totalSum";
    private static final String DiscountSum = "discountSum";
    private static final String User = "user";
    private static final String MarkupSum = "markupSum";
    private static final String Items = "items";
    private static final String KktNumber = "kktNumber";
    private static final String NdsCalculated18 = "ndsCalculated18";
    private static final String OperationType = "operationType";
    private static final String Name = "name";
    private static final String NdsCalculated10 = "ndsCalculated10";
    private static final String Nds10 = "nds10";
    private static final String ShiftNumber = "shiftNumber";
    private static final String StornoItems = "stornoItems";

    /**
     * Returns null for null or empty input and for any JSONException at the top level, such as a
     * missing cashTotalSum, ecashTotalSum, totalSum, dateTime or items key; problems inside single
     * items only drop those items.
     */
    public static SaleReceipt deSerialize(final String receiptJson) {
        if (receiptJson == null || receiptJson.length() == 0) {
            return null;
        }
        try {
            String objectJson = receiptJson;
            if (receiptJson.startsWith("[") && receiptJson.endsWith("]\n"))
                objectJson = receiptJson.substring(1, receiptJson.length() - 1);
            JSONObject receipt = new JSONObject(objectJson);
            final long cashTotalSum = receipt.getLong(CashTotalSum);
            final long ecashTotalSum = receipt.getLong(EcashTotalSum);
            final long totalSum = receipt.getLong(TotalSum);
            final long dateTime = receipt.getLong(DateTime);
            String user = "";
            if (receipt.has(User))
                user = receipt.getString(User);
            // The literal text "null" is treated the same as an absent user and leaves the user
            // empty.
            if (user.equals("null"))
                user = "";
            // The storno names are gathered first because getItems needs the full list to filter
            // each item as it is parsed.
            final List<String> stornoItems = getStornoItems(receipt);
            final List<SaleReceiptItem> items = getItems(receipt.getJSONArray(Items), stornoItems);
            return new SaleReceipt(cashTotalSum, ecashTotalSum, dateTime, totalSum, user, items);
        }
        catch (JSONException e) {
            return null;
        }
    }

    /**
     * Only name and sum are required, and a missing one throws so the caller skips the item.
     * Quantity defaults to 1 and price to the sum, so {"name":"Milk\r","sum":15000} yields name
     * "Milk", quantity 1.0 and price 15000.
     */
    private static SaleReceiptItem getItem(final JSONObject jsonItem) throws JSONException {
        final long sum = jsonItem.getLong(Sum);
        final double quantity = jsonItem.optDouble(Quantity, 1);
        final long price = jsonItem.optLong(Price, sum);
        return new SaleReceiptItem(getNormalizedString(jsonItem, Name), sum, quantity, price);
    }

    /**
     * Entries that are not objects or that fail getItem are skipped silently, so the result can be
     * shorter than the array; the capacity is only a hint.
     */
    private static List<SaleReceiptItem> getItems(final JSONArray jsonItems, final List<String> stornoItems) {
        final List<SaleReceiptItem> items = new ArrayList<>(jsonItems.length());
        for (int i = 0; i < jsonItems.length(); i++) {
            try {
                final SaleReceiptItem item = getItem(jsonItems.getJSONObject(i));
                // Filtering is by name, so a single storno entry removes every item that has that
                // exact name.
                if (!isStorno(item, stornoItems))
                    items.add(item);
            }
            catch (JSONException e) {
            }
        }
        return items;
    }

    /**
     * Reads a required string and strips one trailing carriage return; a missing field throws
     * JSONException.
     */
    private static String getNormalizedString(final JSONObject json, final String field) throws JSONException {
        return normalizeLastSymbol(json.getString(field));
    }

    /**
     * Returns the name only when the storno flag is true; a missing flag throws and that entry is
     * skipped.
     */
    private static String getStornoItem(final JSONObject jsonItem) throws JSONException {
        final String name = jsonItem.getString(Name);
        return jsonItem.getBoolean(Storno) ? name : null;
    }

    /**
     * A receipt without a stornoItems array yields an empty list after the stack trace is printed,
     * so deSerialize still succeeds. Unreadable entries, entries with a false flag and entries
     * with empty names are left out.
     */
    private static List<String> getStornoItems(final JSONObject receipt) {
        try {
            final JSONArray jsonItems = receipt.getJSONArray(StornoItems);
            final List<String> result = new ArrayList<>(jsonItems.length());
            for (int index = 0; index < jsonItems.length(); index++) {
                try {
                    final String item = getStornoItem(jsonItems.getJSONObject(index));
                    if (item != null && item.length() > 0)
                        result.add(item);
                }
                catch (JSONException e) {
                }
            }
            return result;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Returns false for a null or empty list without running the contains scan.
     */
    private static boolean isStorno(final SaleReceiptItem item, final List<String> stornoItems) {
        return stornoItems != null && stornoItems.size() != 0 && stornoItems.contains(item.name);
    }

    /**
     * Only one final '\r' is removed, so "A\r\r" becomes "A\r".
     */
    private static String normalizeLastSymbol(final String s) {
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * A null receipt gives an empty string, which deSerialize maps back to null. If a put fails,
     * the stack trace is printed and the keys already added are still returned.
     */
    public static String serialize(final SaleReceipt receipt) {
        if (receipt == null)
            return "";
        final JSONObject json = new JSONObject();
        try {
            json.put(CashTotalSum, receipt.cashTotalSum);
            json.put(EcashTotalSum, receipt.ecashTotalSum);
            json.put(DateTime, receipt.dateTime);
            json.put(TotalSum, receipt.totalSum);
            json.put(User, receipt.user);
            json.put(Items, serialize(receipt.receiptItems));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Each item is converted on its own. An item that throws, for example because org.json rejects
     * a NaN or infinite quantity, is left out of the array and the rest are kept.
     */
    private static JSONArray serialize(final List<SaleReceiptItem> items) {
        final JSONArray array = new JSONArray();
        for(final SaleReceiptItem item : items) {
            try {
                array.put(serialize(item));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    private static JSONObject serialize(final SaleReceiptItem item) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(Name, item.name);
        json.put(Sum, item.sum);
        json.put(Quantity, item.quantity);
        json.put(Price, item.price);
        return json;
    }
}
