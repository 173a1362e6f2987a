package com.solriro.compliance.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solriro.compliance.models.Person;

import java.util.ArrayList;

/**
 * Adapter that shows Person objects in a spinner. ArrayAdapter's own rows show Person.toString(),
 * the name, in the closed spinner and in the drop-down alike.
 */

public class SpinnerAdapterPerson extends ArrayAdapter<Person> {

    public SpinnerAdapterPerson(Context context, int resource, int textViewResourceId, ArrayList<Person> mList) {
        super(context, resource, textViewResourceId, mList);
    }
}
