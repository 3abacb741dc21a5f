/*
 * Holds one parsed receipt: totals and item amounts in hundredths of a currency unit, a time in
 * seconds, the user and a mutable item list. The constructor turns the seconds into a Calendar,
 * getTotalSum scales the total to currency units, and checkTotalSumAndAdjust makes the items agree
 * with totalSum by adding an item or trimming one.
 */
package com.briratra.model.salereceipts;

import android.content.Context;

import com.briratra.R;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryType;

import java.util.Calendar;
import java.util.List;

public class SaleReceipt {

    public final long cashTotalSum;
    public final long ecashTotalSum;
    public long discount;
    public long discountSum;
    public String fiscalDriveNumber;
    public long fiscalSign;
    public long kktNumber;
    public String kktRegId;
    public String modifiers;
    public String retailPlaceAddress;
    public String userInn;
    public long requestNumber;
    public long markup;
    public long markupSum;
    public long nds0;
    public long nds10;
    public long nds18;
    public long ndsCalculated10;
    public long ndsCalculated18;
    public long ndsNo;
    public long fiscalDocumentNumber;
    public String operator;
    final long dateTime;
    public int operationType;
    public int taxationType;
    public final long totalSum;
    public long shiftNumber;
    public long stornoItems;
    public final List<SaleReceiptItem> receiptItems;

    private Calendar date;
    public final String user;

    /**
     * Builds a new expense Category on each call, named from the sale_receipts_category string
     * resource.
     */
    public static Category getDefaultCategory(final Context context) {
        return new Category(context.getString(R.string.sale_receipts_category), CategoryType.Expense, 0, 0);
    }

    SaleReceipt(final long cashTotalSum, final long ecashTotalSum, final long dateTime, final long totalSum, final String user, final List<SaleReceiptItem> items) {
        this.cashTotalSum = cashTotalSum;
        this.ecashTotalSum = ecashTotalSum;
        this.dateTime = dateTime;
        this.totalSum = totalSum;
        this.user = user;
        this.receiptItems = items;

        this.date = Calendar.getInstance();
        // Subtracting the default zone's raw offset makes the Calendar's local fields show the UTC
        // wall-clock time of the timestamp. With a +3 hour zone, for example, the instant moves
        // back 10,800,000 ms, and the local view adds that back.
        this.date.setTimeInMillis(dateTime * MillisInSecond - this.date.getTimeZone().getRawOffset());
    }

    private long countSumFromItems() {
        if (receiptItems == null)
            return 0;
        long sumFromItems = 0;
        for (final SaleReceiptItem item : receiptItems)
            sumFromItems += item.sum;
        return sumFromItems;
    }

    /**
     * Requires a modifiable item list. With totalSum 10000 and items summing 9500, a 500 item with
     * quantity 1 is appended. With items summing 10300 the difference is -300: a last item of 200
     * stays unchanged because 200 - 300 is negative, while a last item of 400 drops to 100.
     */
    public void checkTotalSumAndAdjust(final Context context) {
        final long sumFromItems = countSumFromItems();
        final long difference = totalSum - sumFromItems;
        if (difference == 0)
            return;
        if (difference > 0) {
            receiptItems.add(new SaleReceiptItem(
                    context.getString(R.string.sale_receipts_total_sum_difference),
                    difference,
                    1,
                    difference
            ));
        }
        else {
            final SaleReceiptItem lastItem = receiptItems.get(receiptItems.size() - 1);
            if (lastItem.sum + difference < 0)
                return;
            lastItem.sum += difference;
        }
    }

    public Calendar getDate() {
        return date;
    }

    private static final int MillisInSecond = 1000;

    /**
     * Converts hundredths to units, so 12345 becomes 123.45.
     */
    public double getTotalSum() {
        return (double) totalSum / SaleReceiptItem.CurrencyCoefficient;
    }

    /**
     * Replaces the Calendar built in the constructor and leaves dateTime unchanged.
     */
    public void setDate(final Calendar date) {
        this.date = date;
    }
}
