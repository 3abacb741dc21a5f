/*
 * Favorite-operation key for debts that adds the debt's subject to the account and description
 * compared by the base header.
 */
package com.briratra.model.data.favorite;

public class DebtOperationHeader extends OperationHeader {
    private final String subject;

    /**
     * Matches only another DebtOperationHeader whose subject is non-null and equal to this one's.
     */
    @Override
    boolean checkAdditionalFields(OperationHeader obj) {
        if (obj instanceof DebtOperationHeader) {
            DebtOperationHeader subHeader = (DebtOperationHeader)obj;
            if (subHeader.subject != null && subHeader.subject.equals(subject)) {
                return true;
            }
        }
        return false;
    }

    @Override
    int getAdditionalValuesHash() {
        // Zero when subject is null.
        return subject == null ? 0 : subject.hashCode();
    }

    public DebtOperationHeader(String account, String description, String subject) {
        this(account, description, subject, 0);
    }

    /**
     * Frequency starts at zero here; the provider sets the real count later.
     */
    private DebtOperationHeader(String account, String description, String subject, int frequency) {
        super(account, description, frequency);
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }
}
