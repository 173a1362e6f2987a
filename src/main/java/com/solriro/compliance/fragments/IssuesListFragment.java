/*
 * Lists the user's issues in a RecyclerView with pull-to-refresh, and offers About, Sign out and
 * Exit in the menu. Before each fetch the filters are invalidated, and getFilterListRequest then
 * validates them and calls getList. On completion it reads the list from IssuesStorage, wraps it
 * in a new IssuesAdapter, and updates the empty-state text, progress bar, fab and refresh spinner.
 * initUI starts the first download. isNotFirstShowTime keeps the first onResume from starting
 * another, while later resumes and swipes refetch. Tapping a row opens that issue's view screen.
 */
package com.solriro.compliance.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solriro.compliance.LoginActivity;
import com.solriro.compliance.R;
import com.solriro.compliance.adapters.IssuesAdapter;
import com.solriro.compliance.api.ComplianceApiClient;
import com.solriro.compliance.api.ComplianceApiClientState;
import com.solriro.compliance.api.ComplianceApiOperationResult;
import com.solriro.compliance.common.Globals;
import com.solriro.compliance.common.LogsUtil;
import com.solriro.compliance.common.RecyclerItemClickListener;
import com.solriro.compliance.helpers.MainActivityOperationsResultsHelper;
import com.solriro.compliance.models.Issue;
import com.solriro.compliance.storages.FiltersStorage;
import com.solriro.compliance.storages.IssuesStorage;
import com.solriro.compliance.storages.PreferencesStorage;

import java.util.ArrayList;

public class IssuesListFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView noItems;
    private ProgressBar progressBar;
    /**
     * False until the first onResume has finished; while false, downloadList does nothing, so the
     * load begun in initUI is not repeated.
     */
    private boolean isNotFirstShowTime = false;

    // region Initialization of the Fragment

    public IssuesListFragment() {
    }

    public static IssuesListFragment newInstance() {
        IssuesListFragment f = new IssuesListFragment();

        Bundle args = new Bundle();
        args.putInt("layout_id", R.layout.fragment_issue_list);
        f.setArguments(args);

        return f;
    }

    @Override
    public void initUI(View view, Bundle savedInstanceState) {
        // Any exception during setup is only logged, so the fragment still appears even if a view
        // or the first request fails.
        try {
            setHasOptionsMenu(true);
            noItems = (TextView) view.findViewById(R.id.no_itms);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            prepareRecycler(view);
            prepareSwipeLayout(view);


            // Filters are invalidated before each request; getFilterListRequest validates them
            // again as its first step.
            FiltersStorage.getInstance().invalidate();
            getFilterListRequest();

        }catch (Exception ex){
            LogsUtil.log.exception(this, "issues list fragment init ui error", ex);
        }
    }


    private void prepareRecycler(View view){
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        // Fixed size lets the RecyclerView skip relayout of itself when the adapter content
        // changes.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(mActivity, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, final int position) {

                        // The fab is hidden first so it is gone before the delayed navigation
                        // below.
                        mActivity.hideFab();

                        // Navigates 200 ms after hiding the fab, to the issue tapped: its id is
                        // read at the tap, before a refresh can change the list.
                        final int issueId = IssuesStorage.getInstance().getIssuesList().get(position).getId();
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.onViewIssueScreen(issueId);
                            }
                        }, 200);
                    }
                })
        );
    }

    private void prepareSwipeLayout(View view){
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.transparentBlue,
                R.color.transparentGreen);


        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshItems();
                    }
                }
        );
    }

    /**
     * Called by the swipe gesture; it refetches only after the first resume, otherwise the spinner
     * set by the gesture is left to the request already under way.
     */
    void refreshItems() {

        downloadList();

    }

    private void downloadList(){
        if (isNotFirstShowTime) {
            FiltersStorage.getInstance().invalidate();
            getFilterListRequest();
        }
    };
    // endregion

    @Override
    public void onResume() {
        // The drawer is unlocked only while this list is on screen; onPause locks it again.
        mActivity.setFragmentTag(Globals.ISSUES_LIST_FRAGMENT);
        mActivity.unlockDrawer();
        downloadList();
        super.onResume();
        // Set after downloadList, so this first resume skips the fetch and every later resume
        // performs one.
        isNotFirstShowTime = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.issues_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch (item.getItemId()) {
            case R.id.action_about:
                showAboutDialog();
                break;

            case R.id.action_signout:
                showSignOutDialog();
                break;

            case R.id.action_exit:
                mActivity.showExitDialog();
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }


    // request the issues list
    public void getFilterListRequest() {
        // The SwipeRefreshLayout spinner stays on until one of the two callbacks turns it off.
        FiltersStorage.getInstance().validate();

        mSwipeRefreshLayout.setRefreshing(true);
        ComplianceApiClient complianceApiClient = new ComplianceApiClient();
        complianceApiClient.getList(getActivity(), new ComplianceApiOperationResult() {
            @Override
            public void onComplete() {

                // The client is expected to have filled IssuesStorage; the list is read from
                // there, not from the callback.
                ArrayList<Issue> list = IssuesStorage.getInstance().getIssuesList();

                // A new adapter is built on each completed request rather than updating the old
                // one.
                mAdapter = new IssuesAdapter(list, mActivity);
                mRecyclerView.setAdapter(mAdapter);

                mActivity.listDownloaded = true;

                // An empty list shows the "no items" text; otherwise it is made invisible, keeping
                // its space in the layout.
                if (list.size() == 0) {
                    noItems.setVisibility(View.VISIBLE);
                } else {
                    noItems.setVisibility(View.INVISIBLE);
                }

                progressBar.setVisibility(View.INVISIBLE);
                mActivity.showFab();
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFail(ComplianceApiClientState complianceApiClientState) {

                progressBar.setVisibility(View.INVISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
                // Every failure is reported with the no-connection message, whatever the state
                // passed in.
                MainActivityOperationsResultsHelper.Fail(mActivity,R.string.error_login_no_internet_connection);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.lockDrawer();
    }


    protected void showSignOutDialog() {

        final PreferencesStorage preferencesStorage = PreferencesStorage.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle("Signout")
                .setMessage("Do you want signout?")
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("Signout",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // When the user click yes button.
                                // Clear the session and go back to the login screen.
                                preferencesStorage.setPreference(Globals.TOKEN, "");
                                // Both the token and the user id are blanked, so the stored
                                // session no longer holds a token or user.
                                preferencesStorage.setPreference(Globals.USER_ID, "");

                                Intent intent = new Intent(mActivity, LoginActivity.class);


                                startActivity(intent);

                                // Finishing the activity after starting LoginActivity keeps Back
                                // from returning to the issue list.
                                mActivity.finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // When user click no button, Dismiss the dialog.
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();

        alert.show();

        // The message view is looked up after show(), once the dialog's views exist, to centre its
        // text.
        TextView txt = (TextView) alert.findViewById(android.R.id.message);
        txt.setGravity(Gravity.CENTER);
    }

}
