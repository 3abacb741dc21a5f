/*
 * RecyclerView adapter that shows each SMS template's type label, name, sender and transfer
 * account. A tap on a row opens a delete, edit or copy dialog, and the chosen action goes to
 * OnItemMenuSelectedListener. updateTemplates replaces the backing list unless it is equal element
 * by element, and onItemDeleted replaces it after a removal. getTemplatePosition maps a template's
 * row index back to its list position.
 */
package com.briratra.view.pager.pages.sms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;

import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {
    private final Context context;
    private final OnItemMenuSelectedListener listener;
    private ArrayList<DataSmsTemplate> smsTemplates;

    /**
     * Maps the flow type to its localized label; any other type, including null, gives an empty
     * string.
     */
    private String getType(DataSmsTemplate template) {
        FlowType type = template.getType();
        if (type == FlowType.Expense) {
            return StringHelper.getString(R.string.new_templ_types_expense);
        }
        if (type == FlowType.Profit) {
            return StringHelper.getString(R.string.new_templ_types_profit);
        }
        if (type == FlowType.Transfer) {
            return StringHelper.getString(R.string.new_templ_types_transfer);
        }
        return "";
    }

    public interface OnItemMenuSelectedListener {
        void deleteTemplate(DataSmsTemplate selectedTemplate, int position);

        void editTemplate(DataSmsTemplate item, int position);

        void copyTemplate(DataSmsTemplate item);
    }

    public TemplateAdapter(Context context, ArrayList<DataSmsTemplate> smsTemplates, OnItemMenuSelectedListener listener) {
        this.context = context;
        this.smsTemplates = smsTemplates;
        this.listener = listener;
    }

    public int getCount() {
        return smsTemplates.size();
    }

    /**
     * The id is the position itself, so every later row's id shifts when a row is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Out-of-range positions, including negative ones, yield null instead of throwing.
     */
    public DataSmsTemplate getItem(int position) {
        try {
            return smsTemplates.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Compares size first, then equals element by element in order, so the same templates in a
     * different order count as changed.
     */
    private boolean isListEqualToCurrent(ArrayList<DataSmsTemplate> templates) {
        if (templates.size() != this.smsTemplates.size()) {
            return false;
        }

        for (int i = 0; i < templates.size(); ++i) {
            if (!templates.get(i).equals(this.smsTemplates.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the passed list itself and redraws every row; an unchanged list causes no redraw.
     */
    public void updateTemplates(ArrayList<DataSmsTemplate> templates) {
        if (isListEqualToCurrent(templates)) {
            return;
        }
        smsTemplates = templates;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return smsTemplates.size();
    }

    /**
     * Guards against positions past the end, for example from a stale holder; negative ones such
     * as RecyclerView's -1 "no position" reach getItem, which returns null.
     */
    private void showActionChooseDialog(final int position) {
        if (position >= smsTemplates.size()) {
            Toast.makeText(context, "wrong item position", Toast.LENGTH_LONG).show();
            return;
        }
        final DataSmsTemplate item = getItem(position);
        if (item == null) {
            return;
        }

        String[] actions = {
                context.getString(R.string.menu_delete),
                context.getString(R.string.menu_edit),
                context.getString(R.string.menu_copy)
        };

        new AlertDialog.Builder(context).setItems(actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    listener.deleteTemplate(item, position);
                } else if (which == 1) {
                    listener.editTemplate(item, position);
                } else if (which == 2) {
                    listener.copyTemplate(item);
                }
            }
        }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    /**
     * Linear search by row index. It returns 0 when nothing matches, which callers cannot tell
     * apart from a match in the first row.
     */
    int getTemplatePosition(int id) {
        for (int i = 0; i < smsTemplates.size(); ++i) {
            if (id == smsTemplates.get(i).getRowIndex()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final TemplateViewHolder holder, int position) {
        DataSmsTemplate template = getItem(position);

        holder.type.setText(getType(template));
        holder.name.setText(template.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current adapter position at click time rather than the
                // position bound here, so the dialog still targets the right row after earlier
                // rows are removed.
                showActionChooseDialog(holder.getAdapterPosition());
            }
        });

        // заполняем поля счетов отправителя / получателя только если они заданы
        if (template.getSender().length() == 0 && template.getDstAccount().length() == 0) {
            holder.layoutAccounts.setVisibility(View.GONE);
        } else {
            holder.layoutAccounts.setVisibility(View.VISIBLE);
            holder.sender.setText(template.getSender());
            // For non-transfer types the transfer account text is cleared, so a recycled row does
            // not keep another template's account.
            if (template.getType() == FlowType.Transfer) {
                holder.transferAccount.setText(template.getDstAccount());
            } else {
                holder.transferAccount.setText("");
            }
        }
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.template_item, parent, false);

        return new TemplateViewHolder(itemView);
    }

    /**
     * The caller must pass the list with the item already removed; only that one row is animated
     * out.
     */
    void onItemDeleted(ArrayList<DataSmsTemplate> smsTemplates, int position) {
        this.smsTemplates = smsTemplates;
        notifyItemRemoved(position);
    }

}
