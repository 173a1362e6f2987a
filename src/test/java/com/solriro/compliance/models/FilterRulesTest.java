/*
 * Checks the ordering and clearing rules behind the list's filters. Filter keys sort by a fixed
 * rank, and people sort with "All" first. FiltersStorage turns "All" and "0" into an empty filter,
 * and its changed flag, set by a real change, is cleared by validate.
 */
package com.solriro.compliance.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solriro.compliance.storages.FiltersStorage;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FilterRulesTest {
    /**
     * FiltersStorage is a singleton, so values set in one test remain in the next unless reset.
     */
    private final FiltersStorage storage = FiltersStorage.getInstance();

    @Before
    public void resetStorage() {
        // the singleton outlives tests
        storage.setSeverity("").setStatus("").setAssignedTo("").setReportBy("").validate();
    }

    @Test
    public void filtersSortByKeyRankAndUnknownTiesWithAll() {
        List<Filter> filters = new ArrayList<>();
        for (String key : new String[] {"closed", "high", "3", "open", "medium", "1", "low", "2", "all"}) {
            filters.add(new Filter(key, "v-" + key));
        }
        Collections.sort(filters);
        StringBuilder keys = new StringBuilder();
        for (Filter filter : filters) {
            keys.append(filter.getKey()).append(' ');
        }
        // The rank is all, then the digit keys, then low, medium, high, then open, closed,
        // whatever the input order.
        assertEquals("all 1 2 3 low medium high open closed ", keys.toString());
        // A key outside the known ranks compares equal to "all".
        assertEquals(0, new Filter("unknown", "z").compareTo(new Filter("all", "a")));
    }

    @Test
    public void personAllComesFirstThenByName() {
        List<Person> people = new ArrayList<>(Arrays.asList(
                new Person(5, "bob"), new Person(0, "All"), new Person(2, "Alice"), new Person(1, "alice")));
        Collections.sort(people);
        assertEquals(0, people.get(0).getId());
        assertEquals(1, people.get(1).getId());
        assertEquals(2, people.get(2).getId());
        // The expected order is All (id 0), then alice (1), Alice (2) and bob (5), although Alice
        // came before alice in the input.
        assertEquals(5, people.get(3).getId());
    }

    @Test
    public void allAndZeroClearAFilterWithoutMarkingChange() {
        // Each filter is already "" after the reset, so "All" and "0" store "" again and no change
        // is marked.
        storage.setSeverity("All").setStatus("0").setAssignedTo("All").setReportBy("0");
        assertEquals("", storage.getSeverity());
        assertEquals("", storage.getReportedBy());
        assertFalse(storage.isChanged());

        storage.setStatus("open");
        assertTrue(storage.isChanged());
        assertEquals("open", storage.getStatus());
        storage.validate();
        // validate clears the changed flag but keeps the stored "open".
        assertFalse(storage.isChanged());

        // back to "All" is a change too, and stores ""
        storage.setStatus("All");
        assertTrue(storage.isChanged());
        assertEquals("", storage.getStatus());
    }
}
