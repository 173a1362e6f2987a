/*
 * Signs in through the shared support base and drives MainActivity's issue list against the test
 * server. It covers the rows the list shows, a pull-down refresh that meets either a forgotten
 * session or a stopped server, the drawer's three filter spinners, and the options menu and Back.
 * The list loads asynchronously, so each test polls view state with waitFor before it asserts. The
 * expected texts, colours and counts all come from the three issues the test server holds for
 * alice.
 */
package com.solriro.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.solriro.compliance.api.ComplianceApiClient;
import com.solriro.compliance.api.ComplianceApiClientState;
import com.solriro.compliance.api.ComplianceApiOperationResult;
import com.solriro.compliance.common.Globals;
import com.solriro.compliance.storages.IssuesStorage;
import com.solriro.compliance.storages.PreferencesStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The issue list, its filters, the list's menu and Back. */
@RunWith(RobolectricTestRunner.class)
public class IssueListTest extends AppTestSupport {

    /**
     * Counts the adapter's items rather than the laid-out child views, so the filter test can
     * compare against any count, including 0 when nothing matches.
     */
    private static int rows(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount();
    }

    /** What a pull-down calls. */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout offers no getter for its listener, so the private field is read by
        // reflection. Calling onRefresh on the result runs the activity's refresh code without
        // simulating a drag. If the support library renamed the field, this would throw
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
    }

    @Test
    public void listShowsTheServersIssuesAndRefreshMeetsTheExpiredSession() throws Exception {
        // alice's list holds three issues, and row 0 is the high-severity one. Its row background
        // is expected in transparentRed.
        MainActivity main = signIn("alice", "secret");
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getChildCount() == 3);
        View high = list.getLayoutManager().findViewByPosition(0);
        assertTrue(shows(high, "Fire exit on level 2 blocked by pallets"));
        assertTrue(shows(high, "2 days"));
        // The cast assumes the row background is a plain ColorDrawable, and the comparison is
        // against the resolved colour integer.
        assertEquals(main.getResources().getColor(R.color.transparentRed),
                ((ColorDrawable) high.findViewById(R.id.item_layout_container).getBackground()).getColor());
        // The empty-list label must be INVISIBLE, not GONE, while rows exist.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.no_itms).getVisibility());

        // pull to refresh asks the server again; the session it forgot opens the sign-in
        server.forgetSessions();
        refreshListener(main.findViewById(R.id.swipeRefreshLayout)).onRefresh();
        // peekNextStartedActivity leaves the intent queued, so next can still consume it and check
        // that it opens LoginActivity.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, LoginActivity.class);
    }

    @Test
    public void getListCompletesOnceWithTheRowsIn() {
        MainActivity main = signIn("alice", "secret");
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getChildCount() == 3);
        // Emptying the storage first proves the three rows counted in the callback were written by
        // this getList call and not by the earlier load.
        IssuesStorage.getInstance().getIssuesList().clear();
        List<Integer> rowsAtEachCall = new ArrayList<>();
        // Each callback records the storage size at the moment it runs, and -1 stands for a
        // failure. The single entry [3] shows that onComplete ran exactly once, only after the
        // rows were stored, and that onFail never ran.
        new ComplianceApiClient().getList(main, new ComplianceApiOperationResult() {
            public void onComplete() {
                rowsAtEachCall.add(IssuesStorage.getInstance().getIssuesList().size());
            }

            public void onFail(ComplianceApiClientState type) {
                rowsAtEachCall.add(-1);
            }
        });
        waitFor(() -> !rowsAtEachCall.isEmpty());
        assertEquals(Collections.singletonList(3), rowsAtEachCall);
    }

    @Test
    public void refreshWithTheServerStoppedShowsNoConnection() throws Exception {
        MainActivity main = signIn("alice", "secret");
        // loopj's retries move Robolectric's clock on, so the message may leave before a check sees it:
        // it is caught as it is added
        AtomicBoolean shown = new AtomicBoolean();
        ((ViewGroup) main.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    public void onChildViewAdded(View parent, View child) {
                        // compareAndSet from false means the flag can only ever go from false to
                        // true. A later unrelated view addition cannot reset it.
                        shown.compareAndSet(false, shows(child, string(R.string.error_login_no_internet_connection)));
                    }

                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        // With the server stopped, the refresh request cannot connect and has to end in the
        // no-connection message.
        server.stop();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        refreshListener(swipe).onRefresh();
        waitFor(shown::get);
        // After the failure, the refresh spinner must be switched off so the screen does not stay
        // in its loading state.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void drawerFiltersReloadTheList() {
        MainActivity main = signIn("alice", "secret");
        Spinner severity = main.findViewById(R.id.severity_spinner);
        // The four entries are All plus three severities. Waiting until the options arrive makes
        // index 3 mean High.
        waitFor(() -> severity.getCount() == 4);
        severity.setSelection(3); // All, Low, Medium, High
        // Only one of the three issues is High.
        waitFor(() -> rows(main) == 1);
        Spinner status = main.findViewById(R.id.status_spinner);
        // Status Closed together with High leaves no rows, which makes the empty-list label
        // visible.
        status.setSelection(2); // All, Open, Closed
        waitFor(() -> rows(main) == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_itms).getVisibility());
        Spinner assigned = main.findViewById(R.id.assign_spinner);
        // Status stays Closed here, so the final single row is the closed issue assigned to Alice
        // Marsh across all severities.
        severity.setSelection(0);
        assigned.setSelection(1); // All, Alice Marsh, ...
        waitFor(() -> rows(main) == 1);
    }

    @Test
    public void menuAboutSignOutExitAndBack() {
        MainActivity main = signIn("alice", "secret");
        shadowOf(main).clickMenuItem(R.id.action_about);
        // The About text joins the version line and two string resources, separated by newlines.
        assertEquals("Compliance v.1.1.2\n" + string(R.string.text_about_text) + "\n"
                + string(R.string.text_about_text2), message());

        main.onBackPressed();
        assertEquals("Do you want exit?", message());
        confirm();
        // finish only marks the activity as finishing, so the same instance still takes the
        // sign-out menu click below.
        assertTrue(main.isFinishing());

        shadowOf(main).clickMenuItem(R.id.action_signout);
        confirm();
        next(main, LoginActivity.class);
        // Signing out stores an empty token rather than removing the key.
        assertEquals("", PreferencesStorage.getInstance().getPreference(Globals.TOKEN));
    }
}
