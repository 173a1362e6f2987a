/*
 * Checks JsonParser's conversions between Issue, IssueLog and server JSON. Dates go out as seconds
 * and come back in as milliseconds. Id 0 is left out of outgoing JSON. A bad field in a preview
 * stops parsing but keeps what was already read. The view format reads severity and status as
 * objects, and log images inherit their log's id.
 */
package com.solriro.compliance.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solriro.compliance.models.Issue;
import com.solriro.compliance.models.IssueLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {
    /**
     * Shared date fields in seconds: the due date is 86400 seconds, one day, after the identified
     * date, and days_overdue is empty.
     */
    private static final String DATES =
            "'identified_date':1500000000,'due_date':1500086400,'days_open':'2 days','days_overdue':'',";

    @Test
    public void issueToJsonSendsSecondsAndLeavesOutIdZero() throws Exception {
        Issue issue = new Issue();
        issue.setIdentifiedDate(1500000000000L);
        issue.setDueDate(1500086400999L);
        JSONObject json = JsonParser.issueToJson(issue);
        assertEquals(1500000000L, json.getLong("identifiedDate"));
        // 1500086400999 ms divides down to 1500086400 s, so the trailing 999 ms are truncated, not
        // rounded.
        assertEquals(1500086400L, json.getLong("dueDate"));
        // An issue whose id is still 0 is sent without an id; once the id is 7, it is sent.
        assertFalse(json.has("id"));

        issue.setId(7);
        assertEquals(7, JsonParser.issueToJson(issue).getInt("id"));
    }

    @Test
    public void previewTurnsSecondsToMillisAndKeepsFieldsBeforeABadOne() throws Exception {
        Issue good = JsonParser.issuePreviewFromJson(new JSONObject("{'severity':'high','status':'open',"
                + DATES + "'reported_by':'3','assigned_to':'4','id':'12','penalty':'5','term':'1',"
                + "'description':'Leak','image_thumb':'/t.jpg'}"));
        assertEquals(1500000000000L, good.getIdentifiedDate());
        assertEquals(1500086400000L, good.getDueDate());
        // An empty days_overdue comes back as "0 day".
        assertEquals("0 day", good.getDaysOverdue());
        assertEquals(12, good.getId());
        assertEquals("/t.jpg", good.getImagePath());

        // a non-numeric id stops parsing: what came before stays, what follows is unset
        Issue bad = JsonParser.issuePreviewFromJson(new JSONObject("{'severity':'high','status':'open',"
                + DATES + "'reported_by':'3','assigned_to':'4','id':'x','description':'Leak'}"));
        assertEquals("high", bad.getSeverity());
        assertEquals(1500000000000L, bad.getIdentifiedDate());
        assertEquals("4", bad.getAssignedTo());
        // Parsing stopped at id "x", so id keeps its default 0 and description its default empty
        // string.
        assertEquals(0, bad.getId());
        assertEquals("", bad.getDescription());
    }

    @Test
    public void viewReadsSeverityAndStatusObjects() throws Exception {
        Issue issue = JsonParser.issueViewFromJson(new JSONObject("{'id':'9',"
                + "'severity':{'id':'high','value':'High'},'status':{'id':'closed','value':'Closed'},"
                + DATES + "'reported_by':'3','reported_by_name':'Ann','assigned_to':'4',"
                + "'assigned_to_name':'Bo','penalty':'','term':'2','term_value':'Soon',"
                + "'description':'Leak','keywords':'k','searchlink':'/s'}"));
        assertEquals(9, issue.getId());
        // The severity and status objects are split: id fills getSeverity and getStatus, and value
        // fills the matching getter ending in Value.
        assertEquals("high", issue.getSeverity());
        assertEquals("High", issue.getSeverityValue());
        assertEquals("closed", issue.getStatus());
        assertEquals("Closed", issue.getStatusValue());
        assertEquals(1500000000000L, issue.getIdentifiedDate());
        assertEquals(1500086400000L, issue.getDueDate());
        assertEquals("/s", issue.getSearchLink());
    }

    @Test
    public void logImagesTakeTheLogIdAndNoImagesGiveAnEmptyList() throws Exception {
        IssueLog log = JsonParser.issueLogFromJson(new JSONObject("{'id':31,'create_date':'d',"
                + "'description':'Fixed','images':[{'thumb_url':'/t1','image_url':'/f1'},"
                + "{'thumb_url':'/t2','image_url':'/f2'}]}"));
        assertEquals(2, log.getImageList().size());
        // The second image carries 31 from its parent log's id even though the image JSON has no
        // id of its own.
        assertEquals(31, log.getImageList().get(1).getLogId());
        assertEquals("/t2", log.getImageList().get(1).getThumbUrl());
        assertEquals("/f2", log.getImageList().get(1).getFullUrl());

        IssueLog bare = JsonParser.issueLogFromJson(new JSONObject("{'id':32,'create_date':'d','description':'x'}"));
        assertEquals("x", bare.getDescription());
        // A log without an images key gets an empty list, so callers need not check for null.
        assertTrue(bare.getImageList().isEmpty());
    }
}
