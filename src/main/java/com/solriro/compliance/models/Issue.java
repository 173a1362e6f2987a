/*
 * Models one compliance issue as a mutable bean whose setters mostly return the same object for
 * chaining, and lets Android pass it between components through Parcelable. writeToParcel flattens
 * sixteen fields into a string array in a fixed order, and the Parcel constructor reads them back
 * by the same positions, turning the id and both dates back into numbers. The image bitmap and the
 * five name and value strings are not in that array. getSearchLinkAsHtml turns the stored link
 * into an HTML anchor for display.
 */
package com.solriro.compliance.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class Issue implements Parcelable {
    private int id;
    private String severity;
    private String severityValue;
    private String status;
    private String statusValue;
    private String assignedTo;
    private String assignedToName;
    private String reportedBy;
    private String reportedByName;
    private String description;
    private String keywords;
    /**
     * Number of milliseconds since Unix epoch
     */
    private long identifiedDate;
    /**
     * Number of milliseconds since Unix epoch
     */
    private long dueDate;
    private String penalty;
    private String term;
    private String termValue;
    private String issueDate;
    private String daysOpen;
    private String daysOverdue;
    /**
     * Held only in memory; neither constructor sets it, so it starts null.
     */
    private Bitmap image;
    private String imagePath;
    private String searchLink;

    public int getId() {
        return id;
    }

    /**
     * Setters of this form return this so calls can be chained, e.g. new
     * Issue().setId(5).setStatus(status).
     */
    public Issue setId(int id) {
        this.id = id;
        return this;
    }

    public String getSeverity() {
        return severity;
    }

    public Issue setSeverity(String severity) {
        this.severity = severity;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public Issue setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public Issue setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
        return this;
    }

    public String getReportedBy() {
        return reportedBy;
    }

    public Issue setReportedBy(String reportedBy) {
        this.reportedBy = reportedBy;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Issue setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getKeywords() {
        return keywords;
    }

    public Issue setKeywords(String keywords) {
        this.keywords = keywords;
        return this;
    }

    public long getIdentifiedDate() {
        return identifiedDate;
    }

    public Issue setIdentifiedDate(long identifiedDate) {
        this.identifiedDate = identifiedDate;
        return this;
    }

    public long getDueDate() {
        return dueDate;
    }

    public Issue setDueDate(long dueDate) {
        this.dueDate = dueDate;
        return this;
    }

    public String getPenalty() {
        return penalty;
    }

    public Issue setPenalty(String penalty) {
        this.penalty = penalty;
        return this;
    }

    public String getTerm() {
        return term;
    }

    public Issue setTerm(String term) {
        this.term = term;
        return this;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public Issue setIssueDate(String issueDate) {
        this.issueDate = issueDate;
        return this;
    }

    public String getDaysOpen() {
        return daysOpen;
    }

    public Issue setDaysOpen(String daysOpen) {
        this.daysOpen = daysOpen;
        return this;
    }

    public String getDaysOverdue() {
        return daysOverdue;
    }

    public Issue setDaysOverdue(String daysOverdue) {
        this.daysOverdue = daysOverdue;
        return this;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Issue setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public Bitmap getImage() {
        return image;
    }

    public Issue setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    public Issue setSearchLink(String link) {
        this.searchLink = link;
        return this;
    }

    public String getSearchLink() {
        return searchLink;
    }

    /**
     * Starts every string field as "" rather than null, so getters and getSearchLinkAsHtml see
     * empty text until a value is set; both dates take the current time and id starts at 0.
     */
    public Issue() {
        this.id = 0;
        this.severity = "";
        this.severityValue = "";
        this.status = "";
        this.statusValue = "";
        this.assignedTo = "";
        this.assignedToName = "";
        this.reportedBy = "";
        this.reportedByName = "";
        this.description = "";
        this.keywords = "";
        this.identifiedDate = System.currentTimeMillis();
        this.dueDate = System.currentTimeMillis();
        this.penalty = "";
        this.term = "";
        this.termValue = "";
        this.issueDate = "";
        this.daysOpen = "";
        this.daysOverdue = "";
        this.imagePath = "";
        this.searchLink = "";
    }

    /**
     * Must read exactly the layout writeToParcel writes: sixteen strings, with index 0 the id and
     * 7 and 8 the two dates as decimal text. This path does not run the no-argument constructor,
     * so severityValue, statusValue, assignedToName, reportedByName and termValue end up null
     * here, not empty. A non-numeric entry at 0, 7 or 8 makes parseInt or parseLong throw
     * NumberFormatException.
     */
    public Issue(Parcel in) {
        String[] data = new String[16];
        in.readStringArray(data);
        this.id = Integer.parseInt( data[0]);
        this.severity = data[1];
        this.status = data[2];
        this.assignedTo = data[3];
        this.reportedBy = data[4];
        this.description = data[5];
        this.keywords = data[6];
        this.identifiedDate = Long.parseLong( data[7]);
        this.dueDate = Long.parseLong( data[8]);
        this.penalty = data[9];
        this.term = data[10];
        this.issueDate = data[11];
        this.daysOpen = data[12];
        this.daysOverdue = data[13];
        this.imagePath = data[14];
        this.searchLink = data[15];
    }

    @Override
    public int describeContents() {
        // Zero reports that the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Numbers are written as text by string concatenation, e.g. id 42 becomes "42" and a due
        // date of 1000 ms becomes "1000", which the Parcel constructor parses back. Adding or
        // reordering an entry here needs the same change to the indices in that constructor and to
        // its array size of 16.
        dest.writeStringArray(
                new String[] {
                    id + "",
                    this.severity,
                    this.status,
                    this.assignedTo,
                    this.reportedBy,
                    this.description,
                    this.keywords,
                    this.identifiedDate + "",
                    this.dueDate + "",
                    this.penalty,
                    this.term,
                    this.issueDate,
                    this.daysOpen,
                    this.daysOverdue,
                    this.imagePath,
                    this.searchLink
                });
    }

    /**
     * Android finds this static field by name to rebuild an Issue from a parcel; newArray supplies
     * typed arrays when issues are read as an array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Issue createFromParcel(Parcel in) {
            return new Issue(in);
        }

        public Issue[] newArray(int size) {
            return new Issue[size];
        }
    };

    public String getTermValue() {
        return termValue;
    }

    /**
     * Unlike the chained setters above, this group of setters returns nothing, so it cannot be
     * chained.
     */
    public void setTermValue(String termValue) {
        this.termValue = termValue;
    }

    public String getReportedByName() {
        return reportedByName;
    }

    public void setReportedByName(String reportedByName) {
        this.reportedByName = reportedByName;
    }

    public String getAssignedToName() {
        return assignedToName;
    }

    public void setAssignedToName(String assignedToName) {
        this.assignedToName = assignedToName;
    }

    public String getSeverityValue() {
        return severityValue;
    }

    public void setSeverityValue(String severityValue) {
        this.severityValue = severityValue;
    }

    public String getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(String statusValue) {
        this.statusValue = statusValue;
    }

    public String getSearchLinkAsHtml() {
        // An empty link is returned unchanged, so nothing is shown; any other value becomes the
        // href of an anchor with fixed link text.
        return (!"".equals(this.searchLink)) ? "<a href=\"" + this.searchLink + "\">Search in osha.gov using keywords</a>" : this.searchLink;
    }
}
