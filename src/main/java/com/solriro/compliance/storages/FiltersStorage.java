/*
 * Keeps the current issue filters in one eagerly created, process-wide instance: four strings for
 * severity, status, assignee and reporter, each normalised by checkValue before it is stored. A
 * changed flag lets a reader notice new filters: setters raise it through invalidate only when the
 * stored text actually differs, and the reader clears it with validate once it has acted on the
 * change.
 */
package com.solriro.compliance.storages;

import com.solriro.compliance.common.FiltersValues;

public class FiltersStorage {
    private static final FiltersStorage instance = new FiltersStorage();
    private String severity = "";
    private String status = "";
    private String assignedTo = "";
    private String reportedBy = "";
    /**
     * Stays true after any real change until validate is called; setting the same value again, or
     * "All" while the filter is already empty, leaves it untouched.
     */
    private boolean changed = false;

    public static FiltersStorage getInstance() {
        return instance;
    }

    // "All" and "0" mean no filtering and are stored as an empty string
    private String checkValue(String value){
        // String literals are interned, so comparing the interned value by identity matches any
        // text equal to "0"; a null value throws NullPointerException here, so every setter needs
        // non-null input.
        return ("All".equals(value) || value.intern() == "0") ? "" : value;
    }

    public FiltersStorage setSeverity(String severity){
        severity = checkValue(severity);
        // Only a different text marks the filters changed.
        if (!this.severity.equals(severity)) {
            this.severity = severity;
            invalidate();
        }
        return this;
    }

    public FiltersStorage setStatus(String status) {
        status = checkValue(status);
        if (!this.status.equals(status)) {
            this.status = status;
            invalidate();
        }
        return this;
    }

    public FiltersStorage setAssignedTo(String assignedTo) {
        assignedTo = checkValue(assignedTo);
        if(!this.assignedTo.equals(assignedTo)) {
            this.assignedTo = assignedTo;
            invalidate();
        }
        return this;
    }

    public FiltersStorage setReportBy(String reportedBy) {
        reportedBy = checkValue(reportedBy);
        if (!this.reportedBy.equals(reportedBy)) {
            this.reportedBy = reportedBy;
            invalidate();
        }
        return this;
    }

    public String getSeverity() {
        return severity;
    }

    public String getStatus() {
        return status;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public String getReportedBy() {
        return reportedBy;
    }

    public boolean isChanged() {
        return changed;
    }

    public void invalidate() {
        changed = true;
    }

    public void validate() {
        changed = false;
    }

    final public FiltersValues values = new FiltersValues();
}
