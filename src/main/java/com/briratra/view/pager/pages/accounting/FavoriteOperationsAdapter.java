/*
 * Lists favorite operation headers as rows with two info fields, a description and a sum button,
 * and passes the tapped header with a sum to a listener. A sum picked from a header's frequent
 * sums is stored by list position in selectedSum and reused both as the button label and on later
 * taps of that row. Rows are recycled through a view holder kept in the view's tag, and each
 * getView call runs initHolder again so listeners and text match the current position. Subclasses
 * fill the two info fields by overriding initInfoFields, usually through its text overload.
 */
package com.briratra.view.pager.pages.accounting;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.model.data.favorite.OperationHeader;
import com.briratra.view.ResultTextPresenter;

import java.util.List;

public abstract class FavoriteOperationsAdapter <HeaderType extends OperationHeader> extends ArrayAdapter<HeaderType> {

    private final PageWithFavoriteOperations.OperationHeaderSelectListener<HeaderType> listener;
    /**
     * Sum chosen for each list position; a position with no entry yields "" when selected and the
     * default label on its button.
     */
    private SparseArray<String> selectedSum;
    private ResultTextPresenter textPresenter;

    protected FavoriteOperationsAdapter(Context context, List<HeaderType> operationHeaders,
                                        PageWithFavoriteOperations.OperationHeaderSelectListener<HeaderType> listener){
        super(context, R.layout.favorite_operation_item, R.id.textViewField1, operationHeaders);
        this.listener = listener;
        selectedSum = new SparseArray<String>();
        textPresenter = new ResultTextPresenter(context);
    }

    private FavoriteOpViewHolder createHolder(View favoriteOperationView){
        FavoriteOpViewHolder holder = new FavoriteOpViewHolder();
        holder.favoriteOperationView = (LinearLayout)favoriteOperationView.findViewById(R.id.favoriteOperationView);
        holder.field1 = (TextView)favoriteOperationView.findViewById(R.id.textViewField1);
        holder.field2 = (TextView)favoriteOperationView.findViewById(R.id.textViewField2);
        holder.description = (TextView)favoriteOperationView.findViewById(R.id.textViewDescription);
        holder.selectSum = (Button)favoriteOperationView.findViewById(R.id.selectSum);
        favoriteOperationView.setTag(holder);
        return holder;
    }

    private String getSelectedSum(int i) {
        // An empty string means no sum was chosen for position i.
        if (selectedSum.indexOfKey(i) < 0) return "";
        return selectedSum.get(i);
    }

    private void initHolder(FavoriteOpViewHolder holder, final int position) {
        // A new presenter is made on each bind, only to read the accent text size from a dimension
        // resource.
        int fontSize = new ResultTextPresenter(getContext()).getDimensionInDp(R.dimen.accent_text_size);
        final HeaderType header = getItem(position);

        holder.favoriteOperationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sum is read when the row is clicked, so a sum picked later for this row is
                // included.
                selectOperation(header, getSelectedSum(position));
            }
        });

        holder.field1.setTextSize(fontSize);
        holder.field2.setTextSize(fontSize);

        initInfoFields(holder, header);

        setTextOrHide(holder.description, header.getDescription());
        holder.selectSum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSumSelectDialog(position, view);
            }
        });

        setSumButtonText(holder, position);
    }

    private void selectOperation(HeaderType header, String sumToSet) {
        // With a null listener, taps are ignored.
        if (listener == null) return;
        listener.onOperationsSelected(header, sumToSet);
    }

    private void setSumButtonText(FavoriteOpViewHolder holder, int position) {
        if (selectedSum.indexOfKey(position) < 0) {
            holder.selectSum.setText( R.string.sum);
        }  else {
            holder.selectSum.setText(selectedSum.get(position));
        }
    }

    private void setTextOrHide(TextView textView, String text){
        if (text == null || text.length() == 0) {
            textView.setVisibility(View.GONE);
        }  else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(textPresenter.getSpannableAccentString(text));
        }
    }

    /**
     * Choosing a sum closes the dialog, remembers the sum for this position, relabels the button
     * and selects the operation at once; cancel changes nothing.
     */
    private void showSumSelectDialog(final int position, final View button) {
        final OperationHeader item = getItem(position);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, item.getFrequentSums());
        final ListView view = new ListView(getContext());
        view.setAdapter(arrayAdapter);
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setNegativeButton(android.R.string.cancel, null).create();
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {
                dialog.dismiss();
                final HeaderType item = getItem(position);
                String sum = item.getFrequentSums().get(index);
                selectedSum.put(position, sum);
                // The clicked view arrives typed as View, so it is relabeled only when it is a
                // Button.
                if (button instanceof Button) {
                    ((Button)button).setText(sum);
                }
                selectOperation(item, sum);
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View favoriteOperation = convertView;
        FavoriteOpViewHolder viewHolder;
        // A new row is inflated and given a holder; a recycled row reuses the holder in its tag.
        if (favoriteOperation == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            favoriteOperation = inflater.inflate(R.layout.favorite_operation_item, parent, false);
            viewHolder = createHolder(favoriteOperation);
        } else {
            viewHolder = (FavoriteOpViewHolder)favoriteOperation.getTag();
        }
        initHolder(viewHolder, position);
        return favoriteOperation;
    }

    protected abstract void initInfoFields(FavoriteOpViewHolder viewHolder, HeaderType header);

    /**
     * field1 is always shown; field2 is hidden when the category text is empty and is drawn in
     * gray otherwise.
     */
    protected void initInfoFields(FavoriteOpViewHolder viewHolder, String fieldText, String categoryText) {
        viewHolder.field1.setText(textPresenter.getSpannableAccentString(fieldText));
        setTextOrHide(viewHolder.field2, categoryText);
        viewHolder.field2.setTextColor(Color.GRAY);
    }

    /**
     * Caches a row's child views so that rebinding avoids repeated findViewById calls.
     */
    public static class FavoriteOpViewHolder {

        LinearLayout favoriteOperationView;
        TextView field1;
        public TextView field2;
        TextView description;
        Button selectSum;

        protected FavoriteOpViewHolder(){}
    }

}
