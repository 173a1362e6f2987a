/*
 * Holds filter option lists and person lists, with reference copies of four of them, plus linear
 * searches that return the first matching position or -1.
 */
package com.solriro.compliance.common;

import com.solriro.compliance.models.Filter;
import com.solriro.compliance.models.Person;

import java.util.ArrayList;

public class FiltersValues {

    /**
     * None of the lists are created here, so each stays null until assigned.
     */
    public ArrayList<Filter> severityList;
    public ArrayList<Filter> termList;
    public ArrayList<Filter> statusList;
    public ArrayList<Person> assignList;
    public ArrayList<Person> reportedList;

    public ArrayList<Filter> referenceSeverityList;
    public ArrayList<Filter> referenceTermList;
    public ArrayList<Filter> referenceStatusList;
    public ArrayList<Person> referenceAssignList;

    /**
     * Compares each Filter's value with filter exactly and case-sensitively; for values
     * ["Low","High"], "High" gives 1 and "high" gives -1. A null filter or a null value in the
     * list throws.
     */
    public static int getFilterIndex(ArrayList<Filter> list, String filter) {
        int index = -1;
        int len = list.size();
        String value;
        for (int i = 0; i < len; i++) {
            value = list.get(i).getValue();
            if (value.compareTo(filter) == 0) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same search, but on each Filter's key instead of its value.
     */
    public static int getFilterIndexByKey(ArrayList<Filter> list, String filter) {
        int index = -1;
        int len = list.size();
        String key;
        for (int i = 0; i < len; i++) {
            key = list.get(i).getKey();
            if (key.compareTo(filter) == 0) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Matches on the person's name; when names repeat, the first one found wins.
     */
    public static int getPersonIndex(ArrayList<Person> list, String filter) {
        int index = -1;
        int len = list.size();
        String value;
        for (int i = 0; i < len; i++) {
            value = list.get(i).getName();
            if (value.compareTo(filter) == 0) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Matches on the numeric id with ==, so no null check is involved.
     */
    public static int getPersonIndexById(ArrayList<Person> list, int id) {
        int index = -1;
        int len = list.size();
        int valueId;
        for (int i = 0; i < len; i++) {
            valueId = list.get(i).getId();
            if (valueId == (id)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
