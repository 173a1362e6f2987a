/*
 * Turns parts of a server JSON object into model lists. The properties of a nested object become
 * Filter key/value pairs, and the entries of a nested array become Person id/name records.
 */
package com.solriro.compliance.json;

import com.solriro.compliance.common.LogsUtil;
import com.solriro.compliance.models.Filter;
import com.solriro.compliance.models.Person;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArraysParser {

    /**
     * Throws JSONException if key is missing or not an object. Each property yields one Filter;
     * for example, {"1":"Open"} gives key "1" and value "Open".
     */
    public static ArrayList<Filter> getFiltersValues(JSONObject obj, String key) throws JSONException {
        ArrayList<Filter> result = new ArrayList<Filter>();

        JSONObject jsonObjectStatus = obj.getJSONObject(key);
        Iterator<String> keysIterator = jsonObjectStatus.keys();

        while (keysIterator.hasNext()) {
            Filter filter = new Filter();
            String realKey = keysIterator.next();
            filter.setKey(realKey);
            filter.setValue(jsonObjectStatus.getString(realKey));
            result.add(filter);
        }

        return result;
    }

    public static ArrayList<Person> getPersonsValues(JSONObject obj, String key) throws JSONException {
        ArrayList<Person> result = new ArrayList<Person>();

        JSONArray jsonArrayPersons = obj.getJSONArray(key);
        for (int i = 0; i < jsonArrayPersons.length(); i++) {

            // Each person is parsed on its own, so a malformed entry is logged and skipped while
            // the rest are kept. A missing array under key still throws to the caller.
            try {
                JSONObject jsonPerson = jsonArrayPersons.getJSONObject(i);
                Person person = new Person();

                person.setId(jsonPerson.getInt("id"));
                person.setName(jsonPerson.getString("name"));

                result.add(person);
            } catch (Exception ex) {
                LogsUtil.log.exception(JsonArraysParser.class, "person value json parsing error in valuesextractinghelper",
                        ex);
            }

        }

        return result;
    }

}
