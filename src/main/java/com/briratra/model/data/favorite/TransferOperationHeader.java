/*
 * Header key for transfers that adds the destination account to the compared fields.
 */
package com.briratra.model.data.favorite;

public class TransferOperationHeader extends OperationHeader {
    private final String dstAccount;

    /**
     * The other header's dstAccount is dereferenced, so it must be non-null.
     */
    @Override
    boolean checkAdditionalFields(OperationHeader obj) {
        if (obj instanceof TransferOperationHeader) {
            TransferOperationHeader subHeader = (TransferOperationHeader)obj;
            return subHeader.dstAccount.equals(dstAccount);
        }
        else
            return false;
    }

    /**
     * Package-private; frequency starts at zero until the provider sets it.
     */
    TransferOperationHeader(String account, String dstAccount, String description) {
        this(account, dstAccount, description, 0);
    }

    private TransferOperationHeader(String account, String dstAccount, String description, int frequency) {
        super(account, description, frequency);
        this.dstAccount = dstAccount;
    }

    public String getDstAccount() {
        return dstAccount;
    }

    /**
     * Hash of the destination account, which the base class XORs with the account and description
     * hashes.
     */
    @Override
    int getAdditionalValuesHash() {
        return dstAccount.hashCode();
    }
}
