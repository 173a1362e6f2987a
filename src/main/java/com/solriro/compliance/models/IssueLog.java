package com.solriro.compliance.models;

import java.util.ArrayList;

/**
 * One log entry of an issue. A log with no images has an empty list, never null.
 */
public class IssueLog {
    private String createDate;
    private String description;
    private ArrayList<IssueImage> imageList = new ArrayList<IssueImage>();

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<IssueImage> getImageList() {
        return imageList;
    }

    /**
     * A null list is stored as an empty one.
     */
    public void setImageList(ArrayList<IssueImage> imageList) {
        this.imageList = imageList != null ? imageList : new ArrayList<IssueImage>();
    }
}
