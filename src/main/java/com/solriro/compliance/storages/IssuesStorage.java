package com.solriro.compliance.storages;

import com.solriro.compliance.models.Issue;

import java.util.ArrayList;

/**
 * This is a single eager instance for the whole process. It holds the issues of the last list
 * request; the list object itself is never replaced.
 */
public class IssuesStorage {
    private static final IssuesStorage instance = new IssuesStorage();
    private final ArrayList<Issue> issuesList = new ArrayList<Issue>();

    public static IssuesStorage getInstance() {
        return instance;
    }

    public ArrayList<Issue> getIssuesList() {
        return issuesList;
    }
}
