package com.solriro.compliance.api;

import com.solriro.compliance.models.Issue;
import com.solriro.compliance.models.IssueLog;

import java.util.ArrayList;

/**
 * Result of getIssue: the issue and its log entries. The issue stays null until the whole
 * response has parsed.
 */
public class ComplianceGetIssueResponseContainer {
    private Issue issue;
    private ArrayList<IssueLog> logs = new ArrayList<IssueLog>();

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public ArrayList<IssueLog> getLogs() {
        return logs;
    }

    public void addLog(IssueLog issueLog) {
        logs.add(issueLog);
    }
}
