/*
 * Shows one issue fetched from the server in two tabs: an "Issue" tab of fields and a "Logs" tab
 * with its log entries. newInstance stores the issue id in the arguments. initUI reads the id,
 * passes it to the activity, finds the views and raises a progress dialog. Each onResume calls
 * getIssueRequest, whose callback hides the dialog and gives the response to setCurrentIssue.
 * setCurrentIssue fills the views, keeps the issue for the Edit menu item and stores the logs in
 * mList. The logs are bound to their ListView when the Logs tab is selected, and again after a
 * fetch once that has happened.
 */
package com.solriro.compliance.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solriro.compliance.R;
import com.solriro.compliance.adapters.LogAdapter;
import com.solriro.compliance.api.ComplianceApiClient;
import com.solriro.compliance.api.ComplianceApiClientState;
import com.solriro.compliance.api.ComplianceApiOperationResult;
import com.solriro.compliance.api.ComplianceGetIssueResponseContainer;
import com.solriro.compliance.common.Globals;
import com.solriro.compliance.helpers.DateTimeHelper;
import com.solriro.compliance.helpers.MainActivityOperationsResultsHelper;
import com.solriro.compliance.models.Issue;
import com.solriro.compliance.models.IssueLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class IssueViewFragment extends BaseFragment {

    /**
     * Bundle key for the issue id, written by newInstance and read by initUI.
     */
    protected static final String ID = "position";
    private ListView mLogsListView;
    private LogAdapter mAdapter;
    private ArrayList<IssueLog> mList;

    private TextView severity;
    private TextView status;
    private TextView issueDate;
    private TextView dueDate;
    private TextView daysOpen;
    private TextView daysOverdue;
    private TextView reported;
    private TextView assigned;
    private TextView penalty;
    private TextView term;
    private TextView description;
    private TextView search;
    private LinearLayout container;

    private SimpleDateFormat formatter = DateTimeHelper.getSimpleDateFormat();

    /**
     * Issue from the last successful fetch; the Edit menu item hands it to the activity.
     */
    private Issue currentIssue;
    /**
     * Taken from the arguments in initUI and sent with every getIssue request.
     */
    private int issueId = 0;

    public IssueViewFragment() {
    }

    // region Initialization of the Fragment
    public static IssueViewFragment newInstance(int id) {
        IssueViewFragment f = new IssueViewFragment();

        Bundle args = new Bundle();
        args.putInt("layout_id", R.layout.fragment_issue_view);
        args.putInt(ID, id);
        f.setArguments(args);

        return f;
    }

    @Override
    public void initUI(View view, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Read the issue id passed in the fragment arguments
        issueId = getArguments().getInt(ID);

        // Handed to the activity as a string; this fragment never reads it back.
        mActivity.editIssueId = String.valueOf(issueId);

        initTabHost(view);

        container = (LinearLayout) view.findViewById(R.id.container);
        mLogsListView = (ListView) view.findViewById(R.id.my_recycler_view);
        severity = (TextView) view.findViewById(R.id.severity);
        status = (TextView) view.findViewById(R.id.status);
        issueDate = (TextView) view.findViewById(R.id.issue_date);
        dueDate = (TextView) view.findViewById(R.id.due_date);
        daysOpen = (TextView) view.findViewById(R.id.day_open);
        daysOverdue = (TextView) view.findViewById(R.id.day_overday);
        reported = (TextView) view.findViewById(R.id.reported);
        assigned = (TextView) view. findViewById(R.id.assigned);
        penalty = (TextView) view.findViewById(R.id.penalty);
        term = (TextView) view.findViewById(R.id.term);
        search = (TextView) view.findViewById(R.id.search);
        search.setMovementMethod(LinkMovementMethod.getInstance());

        description = (TextView) view.findViewById(R.id.description);

        // The dialog is hidden in getIssueRequest's onComplete callback.
        mActivity.showProgressDialog(R.string.please_wait);
    }
    // endregion

    private void initTabHost(View view){
        TabHost tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup() has to run before addTab because this TabHost is found by id rather than hosted
        // by a TabActivity.
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tag1");
        tabSpec.setIndicator("Issue");
        // Each tab shows a view already in the layout: the field container for "tag1", the log
        // list for "tag2".
        tabSpec.setContent(R.id.container);
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("tag2");
        tabSpec.setIndicator("Logs");
        tabSpec.setContent(R.id.my_recycler_view);
        tabHost.addTab(tabSpec);
        // Setup On Tab Change Listener
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String tabId)
            {
                // The log adapter is built lazily from whatever mList holds when Logs is chosen; a
                // non-null mAdapter later tells setCurrentIssue that the tab was opened.
                if (tabId.equals("tag2")) {
                    // Assign the Adapter to the ListView
                    mAdapter = new LogAdapter(mActivity, mList);
                    mLogsListView.setAdapter(mAdapter);

                }

            }});
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.issues_view_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        // Hides the fab on leaving; setCurrentIssue shows it again after the next fetch.
        mActivity.hideFab();
        super.onPause();
    }

    @Override
    public void onResume() {
        mActivity.setFragmentTag(Globals.ISSUE_VIEW_FRAGMENT);
        // Send the request to get all the logs and the current issue from the API
        getIssueRequest();
        // The fetch runs on every resume, so returning from the edit screen reloads the issue and
        // its logs.
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch (item.getItemId()) {
            case R.id.action_about:
                showAboutDialog();
                break;

            case R.id.action_edit:
                mActivity.hideFab();
                // Passes the issue from the last completed fetch to the edit screen.
                mActivity.onEditIssueScreen(currentIssue);
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    // send issue request
    private void getIssueRequest() {
        ComplianceApiClient complianceApiClient = new ComplianceApiClient();
        complianceApiClient.getIssue(mActivity, issueId, new ComplianceApiOperationResult() {
            @Override
            public void onComplete() {
                mActivity.hideProgressDialog();

                // The callback only signals completion; the response is read back from the same
                // client instance and type-checked before use.
                Object result = complianceApiClient.getResultOfLastOperation();

                if (result != null && result instanceof ComplianceGetIssueResponseContainer) {
                    setCurrentIssue((ComplianceGetIssueResponseContainer) result);
                } else {
                    MainActivityOperationsResultsHelper.Fail(mActivity, R.string.error_loading_issue);
                }
            }

            @Override
            public void onFail(ComplianceApiClientState complianceApiClientState) {
                MainActivityOperationsResultsHelper.Fail(mActivity, R.string.error_loading_issue);
            }
        });
    }

    private void setCurrentIssue(ComplianceGetIssueResponseContainer getIssueResponse) {

        Issue issue = getIssueResponse.getIssue();

        // With no issue in the response, the fields keep their old text, but the container and fab
        // below are still shown.
        if (issue != null) {
            currentIssue = issue;
            severity.setText(issue.getSeverityValue());
            status.setText(issue.getStatusValue());

            // Only the two dates are reformatted; the other fields are shown as the issue returns
            // them.
            String issueDateString = formatter.format(new Date(issue.getIdentifiedDate()));
            issueDate.setText(issueDateString);

            String dueDateString = formatter.format(new Date(issue.getDueDate()));
            dueDate.setText(dueDateString);

            daysOpen.setText(issue.getDaysOpen());
            daysOverdue.setText(issue.getDaysOverdue());

            reported.setText(issue.getReportedBy());
            assigned.setText(issue.getAssignedToName());

            reported.setText(issue.getReportedByName());

            penalty.setText(issue.getPenalty());
            term.setText(issue.getTermValue());

            description.setText(issue.getDescription());

            currentIssue.setKeywords(issue.getKeywords());

            // The search link arrives as HTML; fromHtml turns it into spans, and the
            // LinkMovementMethod set in initUI makes them tappable.
            search.setText(Html.fromHtml(issue.getSearchLinkAsHtml()));

            mList = getIssueResponse.getLogs();
            // A Logs tab opened before this fetch shows the fetched list too.
            if (mAdapter != null) {
                mAdapter = new LogAdapter(mActivity, mList);
                mLogsListView.setAdapter(mAdapter);
            }
        }

        // Shown once a response has been handled, whether or not it held an issue.
        container.setVisibility(View.VISIBLE);
        mActivity.showFab();
    }
}
