/*
 * Hosts every issue screen as a fragment in one container and routes the shared controls by the
 * tag held in fragmentTag, which the back button, the floating button and the toolbar's save and
 * cancel buttons all test before acting. Set-up starts the filter and reference-value requests and
 * builds the layout; when filters arrive, four spinners are filled from FiltersStorage, and each
 * selection writes back to it and may reload the issue list. Screen changes replace the
 * container's fragment and push onto the back stack. Save, add-log and date actions cast the
 * container's fragment, so they assume the matching screen is showing.
 */
package com.solriro.compliance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solriro.compliance.adapters.SpinnerAdapterFilter;
import com.solriro.compliance.adapters.SpinnerAdapterPerson;
import com.solriro.compliance.api.ComplianceApiClient;
import com.solriro.compliance.api.ComplianceApiClientState;
import com.solriro.compliance.api.ComplianceApiOperationResult;
import com.solriro.compliance.common.Globals;
import com.solriro.compliance.common.LogsUtil;
import com.solriro.compliance.fragments.AddLogFragment;
import com.solriro.compliance.fragments.CreateIssueFragment;
import com.solriro.compliance.fragments.EditIssueFragment;
import com.solriro.compliance.fragments.IssueViewFragment;
import com.solriro.compliance.fragments.IssuesListFragment;
import com.solriro.compliance.helpers.KeyboardHelper;
import com.solriro.compliance.models.Filter;
import com.solriro.compliance.models.Issue;
import com.solriro.compliance.models.Person;
import com.solriro.compliance.storages.FiltersStorage;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity {
    private DrawerLayout mDrawerLayout;
    private FloatingActionButton fab;

    private Toolbar mToolbar;
    private Spinner statusSpinner, severitySpinner, assignSpinner, reportedSpinner;

    ArrayList<Person> listAssignedTo;
    ArrayList<Person> listReportedBy;
    ArrayList<Filter> listSeverity;
    ArrayList<Filter> listStatus;

    /**
     * Lets the anonymous listeners pass the activity itself, where their own this would mean the
     * listener object.
     */
    private Activity This = this;
    private Fragment mCurrentFragment;
    private FragmentTransaction fTrans;
    private ViewGroup customView;

    public boolean listDownloaded = false;

    /**
     * Tag of the screen now in the container, compared against the Globals screen constants; it
     * stays empty until setFragmentTag is called.
     */
    private String fragmentTag = "";
    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public String editIssueId = "0";


     /**
      * Only one progress dialog is tracked at a time; hiding dismisses it but leaves the field
      * set.
      */
     ProgressDialog  progressDialog = null;

    public void showProgressDialog(int resourceId)
    {
        // Any earlier dialog is dismissed first, so two calls in a row never leave two dialogs
        // stacked.
        if(progressDialog != null)progressDialog.dismiss();

            // Indeterminate dialog with an empty title, its text taken from the given string
            // resource.
            progressDialog = ProgressDialog.show(MainActivity.this, "",
                getResources().getText(resourceId), true);

    }

    /**
     * Dismisses the progress dialog, if showProgressDialog has shown one.
     */
    public void hideProgressDialog()
    {
        if(progressDialog != null)progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back depends on the screen: from issue view the button animates out and the pop waits
        // 200 ms, from add-log or create it pops at once, from edit it asks first, and from the
        // list it asks before closing.
        if (fragmentTag.equals(Globals.ISSUE_VIEW_FRAGMENT) ) {

            fab.hide(true);
            fab.postDelayed(new Runnable() {
                public void run() {
                    getFragmentManager().popBackStack();
                }
            }, 200);
        }
         else  if (fragmentTag.equals(Globals.ADD_LOG_FRAGMENT) ||
                   fragmentTag.equals(Globals.CREATE_ISSUE_FRAGMENT) ) {
            getFragmentManager().popBackStack();
        }
        else  if (fragmentTag.equals(Globals.EDIT_ISSUE_FRAGMENT)) {
            showStopEditingDialog();
        }
        else  if (fragmentTag.equals(Globals.ISSUES_LIST_FRAGMENT)) {
            // The list was committed on the back stack, so a plain back here would pop it and
            // leave the container empty; the dialog finishes the activity instead.
            showExitDialog();
        }

         else {
            // Any other tag, including the empty starting value, gets the default back handling.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure anywhere in set-up is logged and swallowed, so the activity stays open with
        // only the steps before it done.
        try {
            // The filters callback fills the spinners that initSpinners looks up below.
            getFiltersRequest();
            getReferenceValueRequest();

            setContentView(R.layout.activity_main);
            initSpinners();
            initFab();
            initToolbar();
            initDrawer();


            // A recreated activity gets its fragments and back stack back from the saved state.
            if (savedInstanceState == null) {
                mCurrentFragment = IssuesListFragment.newInstance();

                fTrans = getFragmentManager().beginTransaction();
                // The first screen is added rather than replaced, since the container is empty at
                // this point.
                fTrans.add(R.id.fragment_container, mCurrentFragment).addToBackStack("");
                fTrans.commit();
            }
        } catch (Exception ex) {
            Log.e("main activity", "creation error", ex);
        }
    }

    private void initSpinners() {
        statusSpinner = (Spinner) findViewById(R.id.status_spinner);
        severitySpinner = (Spinner) findViewById(R.id.severity_spinner);
        assignSpinner = (Spinner) findViewById(R.id.assign_spinner);
        reportedSpinner = (Spinner) findViewById(R.id.reported_spinner);
    }

    private void initDrawer() {
        // An empty click listener makes the drawer view clickable, so taps on it stop there
        // instead of reaching the screen behind.
        findViewById(R.id.drawer).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            }
        });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is opened on the left edge as soon as the activity is built.
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    private void initToolbar()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false); //hide default title

        //setup toolbar back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

    }

    private void initFab()
    {
        fab = (FloatingActionButton) findViewById(R.id.fab);

        // Starts invisible as well as hidden; showFab later makes it visible and animates it in.
        fab.setVisibility(View.INVISIBLE);
        fab.hide();
        // What the button does depends on the screen: on the list it opens issue creation and on
        // issue view it opens add-log, each 200 ms after the hide animation starts; on add-log it
        // sends the entry at once, and on any other screen it does nothing.
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (fragmentTag.equals(Globals.ISSUES_LIST_FRAGMENT)) {
                    fab.hide(true);
                    fab.postDelayed(new Runnable() {
                        public void run() {
                            onCreateIssueScreen();
                        }
                    }, 200);

                } else if (fragmentTag.equals(Globals.ISSUE_VIEW_FRAGMENT)) {
                    fab.hide(true);
                    fab.postDelayed(new Runnable() {
                        public void run() {
                            onAddLogScreen();
                        }
                    }, 200);
                } else if (fragmentTag.equals(Globals.ADD_LOG_FRAGMENT)) {
                    addLogRequest();
                }
            }
        });
    }



    public void setButtonsInToolbar()
    {
        // Each call inflates and adds a new save and cancel bar to the toolbar; clearToolbar hides
        // only the one added last.
        customView = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_buttons, null);

        LinearLayout save = (LinearLayout)customView.findViewById(R.id.save);

        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The keyboard is closed before the save request starts.
                KeyboardHelper.Hide(This, v);

                // Save goes to the request that matches the current tag; a tag matching none of
                // the three does nothing.
                if (fragmentTag.equals(Globals.EDIT_ISSUE_FRAGMENT)) {
                    editIssueRequest();
                }
                if (fragmentTag.equals(Globals.CREATE_ISSUE_FRAGMENT)) {
                    createIssueRequest();
                }
                if (fragmentTag.equals(Globals.ADD_LOG_FRAGMENT)) {
                    addLogRequest();
                }
            }
        });

        LinearLayout cancel = (LinearLayout)customView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Cancel reuses back handling, so on the edit screen it asks for confirmation and
                // on create or add-log it pops the screen.
                onBackPressed();

            }
        });


        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        mToolbar.addView(customView, layoutParams);

    }

    public void clearToolbar()
    {
        // Needs a prior setButtonsInToolbar call, since customView is null until then; the bar is
        // hidden, not removed from the toolbar.
        customView.setVisibility(View.GONE);

    }

    public void showFab()
    {
        // Made visible and animated in 600 ms after the call, posted through the button's own view
        // queue on the UI thread.
        fab.postDelayed(new Runnable() {
            public void run() {
                fab.setVisibility(View.VISIBLE);
                fab.show(true);
            }
        }, 600);
     }

    public  void  hideFab()
    {
        fab.hide(true);
    }

    public void onCreateIssueScreen() {

        mCurrentFragment = CreateIssueFragment.newInstance();
        fTrans = getFragmentManager().beginTransaction();
        // Replacing and pushing onto the back stack lets back restore the previous screen, which
        // the pops in onBackPressed rely on.
        fTrans.replace(R.id.fragment_container, mCurrentFragment).addToBackStack(null);
        fTrans.commit();

    }

    public void onViewIssueScreen(int position)
    {

        // The view screen is built from the list position it is given.
        mCurrentFragment = IssueViewFragment.newInstance(position);
        fTrans = getFragmentManager().beginTransaction();
        fTrans.replace(R.id.fragment_container, mCurrentFragment).addToBackStack(null);
        fTrans.commit();
    }

    public void onEditIssueScreen(final Issue issue)
    {
        // Deferred 200 ms like the other floating-button transitions; the issue is final so the
        // delayed runnable can use it.
        fab.postDelayed(new Runnable() {
            public void run() {


                mCurrentFragment = EditIssueFragment.newInstance(issue);
                fTrans = getFragmentManager().beginTransaction();
                fTrans.replace(R.id.fragment_container, mCurrentFragment).addToBackStack(null);
                fTrans.commit();

            }
        }, 200);


    }

    public void onAddLogScreen()
    {
        mCurrentFragment = AddLogFragment.newInstance();
        fTrans = getFragmentManager().beginTransaction();
        fTrans.replace(R.id.fragment_container, mCurrentFragment).addToBackStack(null);
        fTrans.commit();

    }

    private void getReferenceValueRequest()
    {
        ComplianceApiClient complianceApiClient = new ComplianceApiClient();
        // A completed request needs no work here; only a failure is handled, by logging the client
        // state.
        complianceApiClient.getReferenceValues(this, new ComplianceApiOperationResult() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onFail(ComplianceApiClientState complianceApiClientState) {
                        // Here this is the listener object, not the activity.
                        LogsUtil.log.info(this, "get reference values request error. Client state: " + complianceApiClientState);
                    }
                }
        );
    }

    private void getFiltersRequest() {
        ComplianceApiClient complianceApiClient = new ComplianceApiClient();
        complianceApiClient.getFilters(this, new ComplianceApiOperationResult() {
                    @Override
                    public void onComplete() {
                        // All four spinners are built only once the filter values have arrived.
                        getFiltersOnComplete();
                    }

                    @Override
                    public void onFail(ComplianceApiClientState complianceApiClientState) {
                        LogsUtil.log.info(this, "get filters request error. Client state: " + complianceApiClientState);
                    }
                }
        );
    }

    private void getFiltersOnComplete() {
        initReportedBy();
        initAssignedTo();
        initStatus();
        initSeverity();
    }

    private void initReportedBy() {
        final FiltersStorage filtersStorage = FiltersStorage.getInstance();
        // Copied so that adding All leaves the stored list untouched; All has id 0, and the sort
        // decides where it appears.
        listReportedBy = new ArrayList<Person>(filtersStorage.values.reportedList);
        listReportedBy.add(new Person(0, "All"));
        Collections.sort(listReportedBy);
        SpinnerAdapterPerson reportedAdapter = new SpinnerAdapterPerson(this, R.layout.item_spinner, R.id.textView_Title, listReportedBy);
        reportedSpinner.setAdapter(reportedAdapter);

        reportedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so it maps to that
                // person's id, sent as text: All gives "0".
                String strId = Long.toString(listReportedBy.get(position).getId());
                filtersStorage.setReportBy(strId);
                // Reloads only when the list screen is showing and the storage reports a change.
                getListIssuesByFiltersRequest();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    private void initAssignedTo() {
        final FiltersStorage filtersStorage = FiltersStorage.getInstance();
        // Same pattern as reported-by, but the chosen id is stored as the assignee filter.
        listAssignedTo = new ArrayList<Person>(filtersStorage.values.assignList);
        listAssignedTo.add(new Person(0, "All"));
        Collections.sort(listAssignedTo);
        SpinnerAdapterPerson assignAdapter = new SpinnerAdapterPerson(this, R.layout.item_spinner, R.id.textView_Title, listAssignedTo);
        assignSpinner.setAdapter(assignAdapter);

        assignSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String strId = Long.toString(listAssignedTo.get(position).getId());
                filtersStorage.setAssignedTo(strId);

                getListIssuesByFiltersRequest();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    private void initStatus()
    {
        final FiltersStorage filtersStorage = FiltersStorage.getInstance();
        // Status entries are key and title pairs; the added All entry is sorted with the rest, and
        // a selection stores the chosen entry's key.
        listStatus = new ArrayList<Filter>(filtersStorage.values.statusList);
        listStatus.add(new Filter("", "All"));
        Collections.sort(listStatus);

        SpinnerAdapterFilter statusAdapter = new SpinnerAdapterFilter(this, R.layout.item_spinner, R.id.textView_Title, listStatus);
        statusSpinner.setAdapter(statusAdapter);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            filtersStorage.setStatus(listStatus.get(position).getKey());
            getListIssuesByFiltersRequest();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    private void initSeverity() {
        final FiltersStorage filtersStorage = FiltersStorage.getInstance();
        // Same pattern as status, stored as the severity filter.
        listSeverity = new ArrayList<Filter>(filtersStorage.values.severityList);
        listSeverity.add(new Filter("", "All"));
        Collections.sort(listSeverity);

        SpinnerAdapterFilter severityAdapter = new SpinnerAdapterFilter(this, R.layout.item_spinner, R.id.textView_Title, listSeverity);
        severitySpinner.setAdapter(severityAdapter);
        severitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filtersStorage.setSeverity(listSeverity.get(position).getKey());
                getListIssuesByFiltersRequest();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    private void getListIssuesByFiltersRequest() {
        // Both tests matter: the cast below holds only while the list screen is in the container,
        // and isChanged skips a reload when the filters did not change.
        if (fragmentTag.equals(Globals.ISSUES_LIST_FRAGMENT) &&
            FiltersStorage.getInstance().isChanged()  )
        {
            // The drawer is closed before the list reloads with the new filters.
            mDrawerLayout.closeDrawers();
            IssuesListFragment listFragment = (IssuesListFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
            listFragment.getFilterListRequest();
        }
    }

    /**
     * This and the methods below cast the container's fragment to one screen's type; called while
     * a different screen is showing, the cast throws ClassCastException.
     */
    private void editIssueRequest() {
         ((EditIssueFragment)getFragmentManager().findFragmentById(R.id.fragment_container)).sendEditIssueRequest();
    }

    private void createIssueRequest()
    {
        ((CreateIssueFragment)getFragmentManager().findFragmentById(R.id.fragment_container)).sendCreateIssueRequest();
    }

    /**
     * Only valid while the create-issue screen is showing; the date arrives both as a Long and as
     * display text.
     */
    public void setDueDate(Long date,String dateString)
    {
        ((CreateIssueFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).setDueDate( date, dateString);
    }
    public void setInstanceDate(Long date,String dateString)
    {
        ((CreateIssueFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).setInstanceDate(date, dateString);
    }

    private void addLogRequest() {
        ((AddLogFragment)getFragmentManager().findFragmentById(R.id.fragment_container)).sendAddLogRequest();
    }

    public void lockDrawer() {
        // Locked closed: the drawer shuts and cannot be swiped open until unlockDrawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public  void showExitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only its two buttons close it; Exit finishes the activity and Cancel
        // just dismisses the dialog.
        builder.setTitle("Exit")
                .setMessage("Do you want exit?")
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("Exit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();

        // Looked up after show, when the dialog's views exist, so the message can be centred.
        TextView message = (TextView)alert.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
    }


    public  void showStopEditingDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // YES pops the edit screen without sending the edit request; NO just closes the dialog and
        // stays.
        builder.setTitle("Editing")
                .setMessage("Do you want to stop editing?")
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getFragmentManager().popBackStack();
                            }
                        })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();

        TextView message = (TextView)alert.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
    }

}
