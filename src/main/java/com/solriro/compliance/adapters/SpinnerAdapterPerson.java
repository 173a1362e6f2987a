package com.solriro.compliance.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solriro.compliance.R;
import com.solriro.compliance.models.Person;

import java.util.ArrayList;

/**
 * Adapter that shows Person objects in a spinner
 */

public class SpinnerAdapterPerson extends ArrayAdapter<Person> {

    /**
     * Same list reference handed to the superclass; count and items are read from it directly.
     */
    ArrayList<Person> mList;

    public SpinnerAdapterPerson(Context context, int resource, int textViewResourceId, ArrayList<Person> mList) {
        super(context, resource, textViewResourceId, mList);
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Person getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Closed spinner shows Person.getName(); the drop-down rows show toString(), the same name.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner, parent, false);

        TextView textView = (TextView) row.findViewById(R.id.textView_Title);
        textView.setText(getItem(position).getName());

        return row;
    }
}
