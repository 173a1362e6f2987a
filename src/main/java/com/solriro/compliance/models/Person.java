package com.solriro.compliance.models;

/**
 * A person of the filters and reference values. "All" has id 0 and sorts first; the others sort
 * by name, then by id.
 */
public class Person implements Comparable<Person> {
    private int id;
    private String name;

    public Person(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Person() {
        this(0, "");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * SpinnerAdapterPerson's rows show this text.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(Person another) {
        // Id 0 ("All") comes before everyone else.
        if ((id == 0) != (another.id == 0)) {
            return id == 0 ? -1 : 1;
        }
        String thisName = name != null ? name : "";
        String anotherName = another.name != null ? another.name : "";
        int result = thisName.compareToIgnoreCase(anotherName);
        if (result == 0) {
            result = id < another.id ? -1 : (id == another.id ? 0 : 1);
        }
        return result;
    }
}
