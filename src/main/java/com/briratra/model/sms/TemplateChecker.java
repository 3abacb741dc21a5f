/*
 * Validates an SMS template, given as blocks plus the indexes of its sum, place and balance
 * blocks, against a sample SMS text. The constructor sorts the blocks by start, and every index
 * check relies on that order: a value block's neighbours decide whether its text can be cut out,
 * and the cut text must parse as a number. checkBlocks runs the sum check, then the balance value
 * check, then the balance account check, and stops at the first MofixException.
 */
package com.briratra.model.sms;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.sms.Block;
import com.briratra.view.sms.template.SmsPartType;
import com.briratra.view.sms.template.SmsSumConverter;

import java.util.Collections;
import java.util.List;

import static com.briratra.StringHelper.getString;

public class TemplateChecker {
    /**
     * Sorted in place by start position, so the caller's list is reordered too, and the stored
     * indexes refer to positions in this sorted order.
     */
    private List<Block> blocks;
    private final int sumIdx;
    private final int placeIdx;
    private final int balanceIdx;

    public TemplateChecker(List<Block> blocks, int sumIdx, int placeIdx, int balanceIdx) {
        this.blocks = blocks;
        sortBlocks();
        this.sumIdx = sumIdx;
        this.placeIdx = placeIdx;
        this.balanceIdx = balanceIdx;
    }

    private Block blockAt(int index) {
        return blocks.get(index);
    }

    private void checkBalance(String sms, String accountName) throws MofixException {
        checkBalanceValue(sms);
        checkBalanceAccount(accountName);
    }

    private void checkBalanceValue(String sms) throws MofixException {
        if (balanceIdx == -1) return; //Если баланса нет в шаблоне
        checkValue(sms, balanceIdx, R.string.error_template_balance_surround, R.string.error_template_balance_number);
    }

    private void checkSum(String sms) throws MofixException {
        // A template without a sum is rejected outright, while a missing balance is accepted.
        if (sumIdx == -1) throw new MofixException(getString(R.string.error_in_template_sum_not_found));
        // Any exception from the neighbour lookups, such as an out-of-range index, gives the same
        // error as a wrong neighbour. The MofixException thrown inside is caught and replaced with
        // an identical one.
        try {
            if (!isSumBeginCorrect(sumIdx) ||
                    !isValueEndCorrect(sumIdx))
                throw new MofixException(getString(R.string.error_template_2));
        } catch (Exception e) {
            throw new MofixException(getString(R.string.error_template_2));
        }
        if (!isNumber(getValue(sms, sumIdx)))
            throw new MofixException(getString(R.string.error_template_5));
    }

    private void checkValue(String sms, int idx, int surroundErrorText, int numberErrorText) throws MofixException {
        try {
            // Index 0 has no previous block, so the lookup of index -1 fails and the catch reports
            // the surround error. Unlike the sum, a balance cannot open the template.
            if (!isValueBeginCorrect(idx) ||
                    !isValueEndCorrect(idx)) {
                throw new MofixException(getString(surroundErrorText));
            }
        } catch (Exception e) {
            throw new MofixException(getString(surroundErrorText));
        }
        if (!isNumber(getValue(sms, idx)))
            throw new MofixException(getString(numberErrorText));
    }

    /**
     * Cuts the value out of the SMS from the previous block's end to the next block's start.
     * Example: if the block before index 1 ends at 6 and the block after it starts at 12, the
     * result is sms.substring(6, 12). Index 0 takes everything before the second block's start,
     * and the last index takes everything after the previous block's end.
     */
    private String getValue(String sms, int blockIdx) {
        if (blocks.size() == 0) return "";
        if (blocks.size() == 1) return sms;
        if (blockIdx == 0) return sms.substring(0, blockAt(1).getStart());
        else if (blocks.size() > blockIdx + 1)
            return sms.substring(blockAt(blockIdx - 1).getEnd(), blockAt(blockIdx + 1).getStart());
        else return sms.substring(blockAt(blockIdx - 1).getEnd());
    }

    /**
     * Only NumberFormatException counts as not a number; any other exception from the converter
     * propagates.
     */
    private boolean isNumber(String str) {
        try {
            SmsSumConverter.toDouble(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * A sum may open the template; in any other position it needs a Fix or Place block before it.
     */
    private boolean isSumBeginCorrect(int idx) {
        return idx == 0 || isValueBeginCorrect(idx);
    }

    private boolean isValueBeginCorrect(int idx) {
        SmsPartType type = typeOf(idx - 1);
        return type == SmsPartType.Fix || type == SmsPartType.Place;
    }

    /**
     * A value must be the last block or be followed by a Fix block.
     */
    private boolean isValueEndCorrect(int idx) {
        return blocks.size() - 1 == idx || typeOf(idx + 1) == SmsPartType.Fix;
    }

    private void sortBlocks() {
        Collections.sort(blocks, (lhs, rhs) -> lhs.getStart() - rhs.getStart());
    }

    private SmsPartType typeOf(int idx) {
        return blockAt(idx).getType();
    }

    public boolean checkBalanceAccount(String accountName) throws MofixException {
        if (balanceIdx == -1) return true;// Если баланса нет в шаблоне. То он корректный
        // A template that reads a balance must name the account that the balance applies to.
        if (accountName == null || accountName.equals(""))
            throw new MofixException(getString(R.string.error_template_balance_account));
        return true;
    }

    public boolean checkBlocks(String sms, String accountName) throws MofixException {
        checkSum(sms);
        checkBalance(sms, accountName);
        return true;
    }

    public boolean checkName(String text) throws MofixException {
        if (text.trim().length() == 0) throw new MofixException(getString(R.string.error_template_7));
        return true;
    }

    public boolean checkType(FlowType type, String accountName, String accountTo) throws MofixException {
        // A transfer whose destination equals the source account, ignoring case, is rejected; a
        // null destination passes.
        if (type == FlowType.Transfer && accountTo != null && accountTo.equalsIgnoreCase(accountName))
            throw new MofixException(getString(R.string.error_template_6));
        return true;
    }
}
