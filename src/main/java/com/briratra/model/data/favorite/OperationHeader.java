/*
 * Base key for grouping favorite operations by account and description. Subclasses add their own
 * fields through checkAdditionalFields and getAdditionalValuesHash. After grouping, the provider
 * stores the group size and the frequent sums on the key.
 */
package com.briratra.model.data.favorite;

import java.util.ArrayList;
import java.util.List;

public abstract class OperationHeader {
    private final String account;
    private final String description;
    private int frequency = 0;
    /**
     * Starts as an empty list and is replaced by setFrequentSums.
     */
    private List<String> frequentSums;

    abstract boolean checkAdditionalFields(OperationHeader obj);

    public OperationHeader(String account, String description, int frequency) {
        this.account = account;
        this.description = description;
        this.frequency = frequency;

        frequentSums = new ArrayList<>();
    }

    /**
     * The subclass check runs first. Account and description are then compared with equals, so
     * both must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof OperationHeader))
            return false;

        OperationHeader header = (OperationHeader) obj;

        if (!checkAdditionalFields(header))
            return false;

        return account.equals(header.account) &&
                description.equals(header.description);
    }

    public String getAccount() {
        return account;
    }

    abstract int getAdditionalValuesHash();

    public String getDescription() {
        return description;
    }

    public int getFrequency() {
        return frequency;
    }

    public List<String> getFrequentSums() {
        return frequentSums;
    }

    /**
     * Frequency and frequent sums are left out of both the hash and equals, so setting them on a
     * key already in a HashMap keeps lookups working.
     */
    @Override
    public int hashCode() {
        return account.hashCode() ^ description.hashCode() ^ getAdditionalValuesHash();
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setFrequentSums(List<String> frequentSums) {
        this.frequentSums = frequentSums;
    }
}
