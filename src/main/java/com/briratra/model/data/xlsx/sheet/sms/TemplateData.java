/*
 * Holds a sum, a balance and a place text, set once in the constructor and only read afterwards
 * through getters.
 */
package com.briratra.model.data.xlsx.sheet.sms;

public class TemplateData {
    private double sum;
    private double balance;
    private String place;

    public TemplateData(double sum, double balance, String place) {
        this.sum = sum;
        this.balance = balance;
        this.place = place;
    }

    public double getBalance() {
        return balance;
    }

    public String getPlace() {
        return place;
    }

    public double getSum() {
        return sum;
    }
}
