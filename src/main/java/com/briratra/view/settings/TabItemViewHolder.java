/*
 * Holds the card, the tab-name label and the enable checkbox of one row inflated from the card
 * layout; these views are looked up once per holder so the adapter can rebind them without
 * repeated searches.
 */
package com.briratra.view.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.briratra.R;

class TabItemViewHolder extends RecyclerView.ViewHolder {
    final CardView container;
    final TextView tabName;
    final CheckBox enableTab;

    TabItemViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.cv);
        tabName = itemView.findViewById(R.id.text1);
        enableTab = itemView.findViewById(R.id.checkBoxIsEnabled);
    }
}
