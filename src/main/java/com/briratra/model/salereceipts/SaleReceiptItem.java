/*
 * Holds one receipt line whose sum and price are integers in hundredths of a currency unit.
 * getPrice and getSum divide by CurrencyCoefficient, so a sum of 15000 reads as 150.0.
 */
package com.briratra.model.salereceipts;

public class SaleReceiptItem {
    public final String name;
    /**
     * The sum is not final so that SaleReceipt.checkTotalSumAndAdjust can trim it.
     */
    public long sum;
    public double quantity;
    public long price;

    public int nds18;
    public int nds10;
    public int nds0;
    public int ndsNo;
    public int ndsCalculated18;
    public int ndsCalculated10;

    public boolean storno;

    public String modifiers;

    SaleReceiptItem(final String name, final long sum, final double quantity, final long price) {
        this.name = name;
        this.sum = sum;
        this.quantity = quantity;
        this.price = price;
    }

    static final int CurrencyCoefficient = 100;

    public double getPrice() {
        return (double) price / CurrencyCoefficient;
    }

    public double getSum() {
        return (double) sum / CurrencyCoefficient;
    }
}
