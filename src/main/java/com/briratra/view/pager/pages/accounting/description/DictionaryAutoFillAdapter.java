/*
 * Feeds an AutoCompleteTextView with suggestions drawn from a description-to-frequency map. The
 * constructor fills the first list from the given text. The inner filter recomputes the list for
 * each typed constraint through AutoFillHintFilter, then swaps the list the adapter reports and
 * notifies the view. Rows are plain text views.
 */
package com.briratra.view.pager.pages.accounting.description;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DictionaryAutoFillAdapter extends BaseAdapter implements Filterable
{
	private int valuesToDisplayMaxCount;
	/**
	 * Current suggestion list, replaced wholesale on each published filter result and read by
	 * getCount, getItem and getView.
	 */
	private List<String> descriptions;
	/**
	 * Kept by reference, so each filtering pass sees the map as its owner holds it at that moment.
	 */
	private final Map<String, Integer> descriptionsWithFrequency;

	private class DescriptionsInnerFilter extends Filter
	{
		private FilterResults getFilteredByPrefix(String prefix)
		{
			AutoFillHintFilter hintFilter = new AutoFillHintFilter(valuesToDisplayMaxCount);
			List<String> valuesFiltered = hintFilter.getFilteredByPrefix(prefix, descriptionsWithFrequency);

			FilterResults filterResults = new FilterResults();
			filterResults.values = valuesFiltered;
			filterResults.count = valuesFiltered.size();

			return filterResults;
		}
		private FilterResults getForEmptyPrefix()
		{
			ArrayList<String> empty = new ArrayList<>();
			FilterResults filterResults = new FilterResults();
			filterResults.values = empty;
			filterResults.count = empty.size();

			return filterResults;
		}
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			// No typed text yields no suggestions rather than the whole dictionary.
			if (constraint == null || constraint.length() == 0) return getForEmptyPrefix();
			// Lowercased to match the lowercased descriptions compared in AutoFillHintFilter.
			return getFilteredByPrefix(constraint.toString().toLowerCase());
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// Under Filter's contract this runs on the UI thread, so the list is swapped on the
			// thread where the view reads it.
			descriptions = (ArrayList<String>)results.values;
			// A non-empty result refreshes the rows. An empty one tells observers the data is no
			// longer valid.
			if (results.count > 0)
			{
				notifyDataSetChanged();
			}
			else
			{
				notifyDataSetInvalidated();
			}
		}
	}

	public DictionaryAutoFillAdapter(Map<String, Integer> descriptionsWithFrequency,
									 String fieldText,
									 int valuesToDisplayMaxCount)
	{
		this.descriptionsWithFrequency = descriptionsWithFrequency;
		this.valuesToDisplayMaxCount = valuesToDisplayMaxCount;

		AutoFillHintFilter hintFilter = new AutoFillHintFilter(valuesToDisplayMaxCount);
		descriptions = hintFilter.getFilteredByPrefix(fieldText == null ? null : fieldText.toLowerCase(), descriptionsWithFrequency);
	}

	public int getCount()
	{
		return descriptions.size();
	}

	public Filter getFilter()
	{
		return new DescriptionsInnerFilter();
	}

	public String getItem(int position)
	{
		return descriptions.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * A new row is built on every call and convertView is ignored. Text size 23 is in scaled
	 * pixels, the unit setTextSize uses by default.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LinearLayout mainLayout = new LinearLayout(parent.getContext());
		TextView tv = new TextView(parent.getContext());
		tv.setText(getItem(position));
		tv.setTextSize(23);
		mainLayout.addView(tv);
		return mainLayout;
	}

}
