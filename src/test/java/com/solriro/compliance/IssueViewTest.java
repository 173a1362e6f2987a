/*
 * Opens alice's first issue from the list into IssueViewFragment and checks each field the server
 * holds for it. It also checks the log tab and that Back returns to the list. It then edits the
 * issue through EditIssueFragment and checks what the save writes to the test server and shows
 * afterwards.
 */
package com.solriro.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solriro.compliance.fragments.EditIssueFragment;
import com.solriro.compliance.fragments.IssueViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Viewing an issue with its log, and editing it. */
@RunWith(RobolectricTestRunner.class)
public class IssueViewTest extends AppTestSupport {

    /**
     * Static and given the test instance, so other test classes on the same support base can reuse
     * it. The fragment swap happens before the issue's data arrives, so waiting only for the
     * fragment type would read empty fields. The wait therefore also requires a non-empty
     * description.
     */
    static MainActivity openFirstIssue(AppTestSupport test) {
        MainActivity main = test.signIn("alice", "secret");
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getChildCount() == 3);
        tap(list, 0);
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof IssueViewFragment
                && ((TextView) main.findViewById(R.id.description)).length() > 0);
        return main;
    }

    @Test
    public void tapOnARowShowsTheIssueAndItsLog() throws Exception {
        MainActivity main = openFirstIssue(this);
        assertEquals("High", ((TextView) main.findViewById(R.id.severity)).getText().toString());
        assertEquals("Open", ((TextView) main.findViewById(R.id.status)).getText().toString());
        assertEquals("Alice Marsh", ((TextView) main.findViewById(R.id.reported)).getText().toString());
        assertEquals("Bob Keller", ((TextView) main.findViewById(R.id.assigned)).getText().toString());
        assertEquals("14 days", ((TextView) main.findViewById(R.id.term)).getText().toString());
        assertEquals("Fire exit on level 2 blocked by pallets",
                ((TextView) main.findViewById(R.id.description)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.search)).getText().toString().startsWith("Search"));

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ListView logs = main.findViewById(R.id.my_recycler_view);
        // The log row count must equal the length of the log array the server stores for issue 1,
        // under the key taken from the key_log resource.
        assertEquals(server.read(1).getJSONArray(string(R.string.key_log)).length(), logs.getAdapter().getCount());

        main.onBackPressed();
        // Back pops the issue view, and the list screen is recognised by its swipe layout
        // reappearing.
        waitFor(() -> main.findViewById(R.id.swipeRefreshLayout) != null);
    }

    @Test
    public void editSavesTheChangedIssueAndBackAsksFirst() throws Exception {
        MainActivity main = openFirstIssue(this);
        shadowOf(main).clickMenuItem(R.id.action_edit);
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof EditIssueFragment);
        EditText description = main.findViewById(R.id.descr);
        assertEquals("Fire exit on level 2 blocked by pallets", description.getText().toString());

        main.onBackPressed();
        // The confirmation dialog is only read and left unanswered, so the edit screen stays open
        // for the save below.
        assertEquals("Do you want to stop editing?", message());

        description.setText("Fire exit cleared, pallets moved");
        main.findViewById(R.id.save).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof IssueViewFragment);
        assertEquals("Fire exit cleared, pallets moved", server.read(1).getString("description"));
        // The unchanged severity id is still "high" on the server, so the save sends the untouched
        // fields along with the new description.
        assertEquals("high", server.read(1).getJSONObject("severity").getString("id"));
        waitFor(() -> ((TextView) main.findViewById(R.id.description)).getText().toString()
                .equals("Fire exit cleared, pallets moved"));
    }
}
