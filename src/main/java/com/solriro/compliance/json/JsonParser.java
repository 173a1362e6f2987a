/*
 * Converts between Issue models and the server's JSON. Outgoing issues use camelCase keys and
 * dates in seconds. Incoming issues and logs use snake_case keys, and their dates are multiplied
 * back to milliseconds. Each reader catches any exception, logs it and returns the partly filled
 * object. Callers therefore get a non-null result whose fields not yet reached keep their
 * defaults.
 */
package com.solriro.compliance.json;

import com.solriro.compliance.common.LogsUtil;
import com.solriro.compliance.models.Issue;
import com.solriro.compliance.models.IssueImage;
import com.solriro.compliance.models.IssueLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static JSONObject issueToJson(Issue issue) throws JSONException {
        JSONObject object = new JSONObject();
        // Ids of zero or below are left out, so the JSON for such an issue has no id key.
        if (issue.getId() > 0) {
            object.put("id", issue.getId());
        }
        object.put("severity", issue.getSeverity());
        object.put("status", issue.getStatus());
        // Milliseconds become seconds by integer division, for example 1500999 becomes 1500. The
        // readers multiply by 1000, so the sub-second part is lost in a round trip.
        object.put("identifiedDate", issue.getIdentifiedDate() / 1000L);
        object.put("dueDate", issue.getDueDate() / 1000L);
        object.put("daysOpen", issue.getDaysOpen());
        object.put("daysOverdue", issue.getDaysOverdue());
        object.put("reportedBy", issue.getReportedBy());
        object.put("assignedTo", issue.getAssignedTo());
        object.put("penalty", issue.getPenalty());
        object.put("term", issue.getTerm());
        object.put("description", issue.getDescription());
        object.put("keywords", issue.getKeywords());
        return object;
    }

    public static Issue issueViewFromJson(JSONObject obj) {
        Issue currentIssue = new Issue();
        try {
            // The id arrives as a string and is parsed. A non-numeric value throws
            // NumberFormatException, which the catch below handles, leaving every field at its
            // default.
            String id = obj.getString("id");
            currentIssue.setId(Integer.parseInt(id));

            // The full view reads severity and status as nested objects carrying an id and a
            // display value. The preview below reads them as plain strings instead.
            JSONObject objectSeverity = obj.getJSONObject("severity");
            if (objectSeverity != null) {
                currentIssue.setSeverity(objectSeverity.getString("id"));
                currentIssue.setSeverityValue(objectSeverity.getString("value"));
            }

            JSONObject objectStatus = obj.getJSONObject("status");
            if (objectStatus != null) {
                currentIssue.setStatus(objectStatus.getString("id"));
                currentIssue.setStatusValue(objectStatus.getString("value"));
            }

            // Server dates are in seconds; for example, 1500 becomes 1500000 ms.
            currentIssue.setIdentifiedDate(1000L * obj.getLong("identified_date"));
            currentIssue.setDueDate(1000L * obj.getLong("due_date"));
            currentIssue.setDaysOpen(obj.getString("days_open"));
            currentIssue.setDaysOverdue(obj.getString("days_overdue"));
            // When days_overdue has length zero, the text "0 day" is stored in its place; the
            // preview applies the same rule.
            if (currentIssue.getDaysOverdue().length() == 0) {
                currentIssue.setDaysOverdue("0 day");
            }
            currentIssue.setReportedBy(obj.getString("reported_by"));
            currentIssue.setReportedByName(obj.getString("reported_by_name"));
            currentIssue.setAssignedTo(obj.getString("assigned_to"));
            currentIssue.setAssignedToName(obj.getString("assigned_to_name"));
            currentIssue.setPenalty(obj.getString("penalty"));
            currentIssue.setTerm(obj.getString("term"));
            currentIssue.setTermValue(obj.getString("term_value"));
            currentIssue.setDescription(obj.getString("description"));
            currentIssue.setKeywords(obj.getString("keywords"));
            currentIssue.setSearchLink(obj.getString("searchlink"));
        } catch (Exception ex) {
            LogsUtil.log.exception(JsonParser.class, "full issue instance from json parsing error in jsonhelper",
                    ex);
        }
        return currentIssue;

    }

    /**
     * @return issue with one image from list for IssueList item
     */
    public static Issue issuePreviewFromJson(JSONObject obj) {
        // Reads the flat list format. Severity and status are plain strings, image_thumb becomes
        // the image path, and no display-name or value fields are read.
        Issue currentIssue = new Issue();
        try {

            currentIssue.setSeverity(obj.getString("severity"));
            currentIssue.setStatus(obj.getString("status"));
            currentIssue.setIdentifiedDate(1000L * obj.getLong("identified_date"));
            currentIssue.setDueDate(1000L * obj.getLong("due_date"));
            currentIssue.setDaysOpen(obj.getString("days_open"));
            currentIssue.setDaysOverdue(obj.getString("days_overdue"));
            if (currentIssue.getDaysOverdue().length() == 0) {
                currentIssue.setDaysOverdue("0 day");
            }
            currentIssue.setReportedBy(obj.getString("reported_by"));
            currentIssue.setAssignedTo(obj.getString("assigned_to"));
            // The id is parsed after most fields. A bad id leaves the earlier fields filled but
            // penalty, term, description and image path unset.
            currentIssue.setId(Integer.parseInt(obj.getString("id")));
            currentIssue.setPenalty(obj.getString("penalty"));
            currentIssue.setTerm(obj.getString("term"));
            currentIssue.setDescription(obj.getString("description"));
            currentIssue.setImagePath(obj.getString("image_thumb"));
        } catch (Exception ex) {
            LogsUtil.log.exception(JsonParser.class,
                    "issue preview for list from json parsing error in jsonhelper", ex);
        }

        return currentIssue;
    }

    public static IssueLog issueLogFromJson(JSONObject obj) {

        IssueLog issueLog = new IssueLog();

        try {
            // create_date is kept as the server's string, not converted the way the issue dates
            // are.
            issueLog.setCreateDate(obj.getString("create_date"));
            issueLog.setDescription(obj.getString("description"));

            JSONArray arr = obj.getJSONArray("images");
            ArrayList<IssueImage> issueImages = new ArrayList<IssueImage>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonIssueImage = arr.getJSONObject(i);
                IssueImage issueImage = new IssueImage();
                // Every image gets the enclosing log's id, read from obj rather than from the
                // image object, as its logId.
                issueImage.setLogId(obj.getInt("id"));
                issueImage.setThumbUrl(jsonIssueImage.getString("thumb_url"));
                issueImage.setFullUrl(jsonIssueImage.getString("image_url"));

                issueImages.add(issueImage);
            }

            // The list is attached only after every image has parsed. One bad image or a missing
            // images array leaves setImageList uncalled, while create_date and description stay
            // set.
            issueLog.setImageList(issueImages);
        } catch (Exception ex) {
            LogsUtil.log.exception(JsonParser.class,
                    "issuelog from json parsing error in jsonhelper", ex);
        }
        return issueLog;
    }

}
