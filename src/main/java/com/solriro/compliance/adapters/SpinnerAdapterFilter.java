/*
 * Adapts a list of Filter objects for a spinner, drawing each row from the item_spinner layout
 * with the filter's value as its text.
 */
package com.solriro.compliance.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solriro.compliance.R;
import com.solriro.compliance.models.Filter;

import java.util.ArrayList;

/**
 * Adapter that shows Filter objects in a spinner
 */

public class SpinnerAdapterFilter extends ArrayAdapter<Filter> {

    /**
     * The same list given to the superclass, and getCount and getItem read from this reference.
     */
    ArrayList<Filter> mList;

    public SpinnerAdapterFilter(Context context, int resource, int textViewResourceId, ArrayList<Filter> mList) {
        super(context, resource, textViewResourceId, mList);
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Filter getItem(int position) {
        return mList.get(position);
    }

    /**
     * Inflates a new row on each call and shows the filter's getValue() text rather than its
     * string form.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner, parent, false);

        TextView textView = (TextView) row.findViewById(R.id.textView_Title);
        textView.setText(getItem(position).getValue());

        return row;
    }
}
