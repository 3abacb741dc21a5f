/*
 * Base RecyclerView holder for a row with an overflow icon that opens a popup menu. Subclasses
 * call initPopupMenu with a menu resource and a listener. Each click builds and inflates a new
 * PopupMenu anchored on the icon, then passes the chosen item and the row position to the
 * listener, whose return value becomes the popup's click result.
 */
package com.briratra.view.utils;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewHolderWithMenu extends RecyclerView.ViewHolder {

	public final View view;
	public final ImageView popupMenu;

	public interface ViewHolderMenuListener {
		boolean onItemMenuClick(MenuItem item, int pos);
	}

	protected ViewHolderWithMenu(View view, int popupMenuId) {
		super(view);
		this.view = view;
		popupMenu = view.findViewById(popupMenuId);
	}

	private void showPopupMenu(View view, int menuId, int pos, ViewHolderMenuListener menuListener) {
		PopupMenu popup = new PopupMenu(view.getContext(), view);
		popup.getMenuInflater().inflate(menuId, popup.getMenu());
		popup.setOnMenuItemClickListener(item -> menuListener.onItemMenuClick(item, pos));
		popup.show();
	}

	protected void hidePopupMenu() {
		popupMenu.setVisibility(View.GONE);
	}

	protected void initPopupMenu(int menuId, ViewHolderMenuListener menuListener) {
		// The position is read when the icon is clicked, not when the listener is set, so it
		// matches the holder's current row after rebinding or moves.
		popupMenu.setOnClickListener(v -> showPopupMenu(popupMenu, menuId, getAdapterPosition(), menuListener));
	}

}
