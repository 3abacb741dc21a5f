/*
 * Keeps the marked ranges of one SMS body and turns them into a template string and a
 * DataSmsTemplate. Adding a range first drops every range it overlaps. createTemplateBody sorts
 * ranges by start and recomputes the positions of the sum, place and balance blocks. testTemplate
 * passes those positions to TemplateChecker, so it relies on createTemplateBody having run after
 * the last addBlock, as ActivityNewTemplate does.
 */
package com.briratra.view.sms.template;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.sms.Block;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.sms.TemplateChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class BlocksTemplate {
    private List<Block> blocks;
    private String body;

    /**
     * Positions within blocks of the sum, place and balance block; -1 means none has been
     * recorded.
     */
    private int sumIdx = -1;
    private int placeIdx = -1;
    private int balanceIdx = -1;

    BlocksTemplate(String body) {
        blocks = new ArrayList<>();
        this.body = body;
    }

    private void addBlock(Block newBlock) {
        // Overlapping blocks go first, so no kept block overlaps the new one.
        removeIntersectingBlocks(newBlock);
        blocks.add(newBlock);
        // The index is the block's position right after it is appended; createTemplateBody
        // recomputes it after sorting.
        if (newBlock.getType() == SmsPartType.Place)
            placeIdx = blocks.size() - 1;
        else if (newBlock.getType() == SmsPartType.Sum)
            sumIdx = blocks.size() - 1;
        else if (newBlock.getType() == SmsPartType.Balance)
            balanceIdx = blocks.size() - 1;
    }

    private void removeIntersectingBlocks(Block newBlock) {
        for (int i = 0; i < blocks.size(); i++) {
            Block block = blocks.get(i);
            // A block is dropped when the new block's start or end lies inside it, or when the
            // new block fully covers it.
            if (newBlock.getStart() >= block.getStart() && newBlock.getStart() < block.getEnd() ||
                    newBlock.getEnd() >= block.getStart() && newBlock.getEnd() < block.getEnd() ||
                    newBlock.getStart() <= block.getStart() && newBlock.getEnd() >= block.getEnd()) {
                // Example: an existing block 3..7 is dropped by a new block 0..3, since the new
                // end 3 lies in 3..7, but kept for a new block 7..10.
                blocks.remove(i);
                // Stepping back one revisits the element that shifted into slot i after the
                // removal.
                i--;
            }
        }
    }

    void addBlock(int start, int end, SmsPartType type) {
        Block newBlock = new Block(start, end, type);
        addBlock(newBlock);
    }

    boolean hasBlock(SmsPartType type) {
        for (Block block : blocks)
            if (block.getType() == type)
                return true;
        return false;
    }

    DataSmsTemplate createTemplate(String phone, FlowType type, String srcAccount, String dstAccount, String name, CategoryBase category) throws MofixException {
        String bodyString = createTemplateBody(category);
        if (bodyString == null)
            return null;
        return new DataSmsTemplate(type, phone, name, bodyString, srcAccount, dstAccount,
                category, -1);
    }

    String createTemplateBody(CategoryBase category) {
        // Sorting by start makes the template follow the order of the SMS; for example, a Sum
        // block at 10..15 added before a Fix block at 0..4 ends up second, giving sumIdx 1.
        Collections.sort(blocks, (block1, block2) -> block1.getStart() - block2.getStart());
        sumIdx = -1;
        placeIdx = -1;
        balanceIdx = -1;

        StringBuilder body = new StringBuilder();
        int blockNumber = 0;
        for (Block block : blocks) {
            // Each block renders itself from the full SMS body and the chosen category.
            body.append(block.getStringRepresentation(this.body, category));
            if (block.getType() == SmsPartType.Sum)
                sumIdx = blockNumber;
            else if (block.getType() == SmsPartType.Place)
                placeIdx = blockNumber;
            else if (block.getType() == SmsPartType.Balance) {
                balanceIdx = blockNumber;
            }
            blockNumber++;
        }
        return body.toString();
    }

    void testTemplate(String srcAccount, String dstAccount, FlowType type, String name) throws MofixException {
        // Uses the indices recorded by the last createTemplateBody call.
        TemplateChecker checker = new TemplateChecker(blocks, sumIdx, placeIdx, balanceIdx);

        // Blocks are checked first, then flow type and accounts, then the name; the first failure
        // throws MofixException.
        checker.checkBlocks(body, srcAccount);
        checker.checkType(type, srcAccount, dstAccount);

        checker.checkName(name);
    }
}
