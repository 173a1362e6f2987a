/*
 * Holds one filter as a key plus a display value and orders filters by a fixed rank looked up from
 * the key. toString shows the value, but ordering uses only the key.
 */
package com.solriro.compliance.models;

import java.util.Dictionary;
import java.util.Hashtable;

public class Filter implements Comparable {
    private String key;
    private String value;

    /**
     * Rank table, filled again by the constructor in every instance; as a Hashtable it rejects
     * null keys, so compareTo throws for a filter whose key is null.
     */
    Dictionary<String, Integer> dictionaryForCompare = new Hashtable<>();

    public Filter(String key, String value) {
        this.key = key;
        this.value = value;
        dictionaryForCompare.put("all", 0);
        dictionaryForCompare.put("1", 1);
        dictionaryForCompare.put("2", 2);
        dictionaryForCompare.put("3", 3);
        dictionaryForCompare.put("low", 10);
        dictionaryForCompare.put("medium", 11);
        dictionaryForCompare.put("high", 12);
        dictionaryForCompare.put("open", 20);
        dictionaryForCompare.put("closed", 21);
    }

    public Filter() {
        this("", "");
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public int compareTo(Object another) {
        // Unknown keys rank 0, the same as "all", and a non-Filter argument compares equal.
        // Example: key "high" (12) against "low" (10) gives a positive result.
        int result = 0;
        if (another instanceof Filter) {
            Integer anotherInteger = dictionaryForCompare.get(((Filter) another).getKey());
            if (anotherInteger == null) {
                anotherInteger = 0;
            }
            Integer currentInteger = dictionaryForCompare.get(key);
            if (currentInteger == null) {
                currentInteger = 0;
            }
            result = currentInteger.compareTo(anotherInteger);
        }
        return result;
    }
}
