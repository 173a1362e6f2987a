package com.solriro.compliance.models;

/**
 * An image attached to a log entry. The urls are paths on the server; onStoragePath is the local
 * copy written by ImageInMemory.
 */
public class IssueImage {
    private int logId;
    private String thumbUrl;
    private String fullUrl;
    private String onStoragePath;

    public int getLogId() {
        return logId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public String getOnStoragePath() {
        return onStoragePath;
    }

    public void setOnStoragePath(String onStoragePath) {
        this.onStoragePath = onStoragePath;
    }
}
