/*
 * Collects a new issue's description, keywords, penalty, severity, term, assignee, instance and
 * due dates and pictures, then saves the issue and uploads the pictures. Each spinner's listener
 * copies the chosen entry's key or id into a field. Each date lives twice on its TextView:
 * formatted text that is displayed and later parsed, and a Long of milliseconds in the tag that
 * the date pickers use as starting day and lower bound. Sending validates the description, builds
 * an Issue from the views and fields, saves it, reads the new issue's id from the LAST_ISSUE_ID
 * preference and posts the pictures to that id. PicturesHelper reaches filePathList, its adapter
 * and the last result intent through the IPictureHavingFragment getters.
 */
package com.solriro.compliance.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solriro.compliance.R;
import com.solriro.compliance.adapters.ImageAdapter;
import com.solriro.compliance.adapters.SpinnerAdapterFilter;
import com.solriro.compliance.adapters.SpinnerAdapterPerson;
import com.solriro.compliance.api.ComplianceApiClient;
import com.solriro.compliance.api.ComplianceApiClientState;
import com.solriro.compliance.api.ComplianceApiOperationResult;
import com.solriro.compliance.common.Globals;
import com.solriro.compliance.common.LogsUtil;
import com.solriro.compliance.controls.ExpandableHeightGridView;
import com.solriro.compliance.helpers.DateTimeHelper;
import com.solriro.compliance.helpers.DescriptionCheckingHelper;
import com.solriro.compliance.helpers.MainActivityOperationsResultsHelper;
import com.solriro.compliance.helpers.PicturesHelper;
import com.solriro.compliance.models.Filter;
import com.solriro.compliance.models.Issue;
import com.solriro.compliance.models.Person;
import com.solriro.compliance.storages.FiltersStorage;
import com.solriro.compliance.storages.PreferencesStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CreateIssueFragment  extends
        BaseFragment implements PicturesHelper.IPictureHavingFragment{

    private TextView description, keywords, penalty;
    private TextView dueDate, instanceDate;

    private Spinner severitySpinner;
    private ArrayList<Filter> severityList;
    /**
     * Key of the chosen severity; it stays empty until the spinner reports a selection.
     */
    private String severity = "";

    private Spinner termSpinner;
    private ArrayList<Filter> termList;
    /**
     * Key of the chosen term; it stays empty until the term spinner reports a selection.
     */
    private String term = "";

    private Spinner assignSpinner;
    private ArrayList<Person> assignList;
    /**
     * Id of the chosen person. It is 0 until the assign spinner reports a selection, and in that
     * case it is sent as "0".
     */
    private int assigned = 0;

    private ExpandableHeightGridView gridView;
    private ImageAdapter mAdapter;
    private Intent data;

    /**
     * Paths of attached pictures. The list is created in initUI and the same instance is shared
     * with mAdapter.
     */
    ArrayList<String> filePathList;

    /**
     * Formatter used to parse the date texts when the Issue is built. getActualIssue switches it
     * to UTC before each use.
     */
    private SimpleDateFormat formatter = DateTimeHelper.getSimpleDateFormat();

    public static CreateIssueFragment newInstance() {
        CreateIssueFragment f = new CreateIssueFragment();

        Bundle args = new Bundle();
        args.putInt("layout_id", R.layout.fragment_create_issue);
        f.setArguments(args);

        return f;
    }

    @Override
    public void initUI(View view, Bundle savedInstanceState) {
        // Without this call the options menu callbacks below are not invoked.
        setHasOptionsMenu(true);
        filePathList = new ArrayList<>();

        initImagesButtons(view);

        initTextViews(view);

        initSeverity(view);

        initDates(view);

        initAssigned(view);

        initTerm(view);

        initGridView(view);

    }

    private void initImagesButtons(View view) {
        final Activity activity = getActivity();

        view.findViewById(R.id.btn_get_camera_photo)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PicturesHelper.dispatchTakePictureCameraIntent(activity, getFragment());
                    }
                });

        view.findViewById(R.id.btn_get_gallery_photo)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PicturesHelper.getPhotoInGallery(getFragment());
                    }
                });
    }

    private void initTextViews(View view) {
        description = (TextView) view.findViewById(R.id.descr);

        keywords = (TextView) view.findViewById(R.id.keywords);
        penalty = (TextView) view.findViewById(R.id.penalty);
    }

    private void initSeverity(View view) {
        severitySpinner = (Spinner) view.findViewById(R.id.severity_spinner);
        // Sorting a copy leaves the stored reference list in its original order. The same sorted
        // list is given to the adapter and read by the listener, so spinner positions and list
        // indexes match.
        severityList = new ArrayList<>(
                FiltersStorage.getInstance().values.referenceSeverityList);
        Collections.sort(severityList);
        SpinnerAdapterFilter severityAdapter  = new SpinnerAdapterFilter(mActivity,
                R.layout.item_spinner, R.id.textView_Title, severityList);
        severitySpinner.setAdapter(severityAdapter);
        severitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // position indexes severityList, the list the adapter shows, so the key belongs to
                // the visible row.
                severity = severityList.get(position).getKey();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        // Preselects the second entry of the sorted list, so severity is taken from that entry
        // once the spinner reports it.
        severitySpinner.setSelection(1);
    }

    private void initDates(View view) {
        SimpleDateFormat dateFormat = DateTimeHelper.getSimpleDateFormat();
        // One calendar set to now is shared by both date fields. The instance date reads it first,
        // and then initDueDate moves it forward. Calling the two in the other order would give
        // both fields the same shifted date.
        Calendar calendar = Calendar.getInstance(Locale.US);
        initInstanceDate(view, calendar, dateFormat);
        initDueDate(view, calendar, dateFormat);
    }

    private void initInstanceDate(View view, Calendar calendar, SimpleDateFormat dateFormat){
        instanceDate = (TextView) view.findViewById(R.id.instance_date);
        instanceDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both values default to now. The selected value is replaced by the tag when a
                // Long is set, but the lower bound stays at now, so no instance date before the
                // current day can be picked.
                Long selectedTimeInMillis = System.currentTimeMillis();
                Long minTimeInMillis = System.currentTimeMillis();

                Object time = view.getTag();
                if (time != null && time instanceof Long) {
                    selectedTimeInMillis = (Long) time;
                }

                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setSelectedTimeInMillis(selectedTimeInMillis);
                newFragment.setMinTimeInMillis(minTimeInMillis);
                // The flag tells the picker to report its result through the activity's
                // setInstanceDate.
                newFragment.setIsInstanceDate(true);
                newFragment.show(mActivity.getSupportFragmentManager(), "datePicker");
            }
        });

        instanceDate.setText(dateFormat.format(calendar.getTime()));
        instanceDate.setTag(Long.valueOf(calendar.getTimeInMillis()));
    }

    private void initDueDate(View view, Calendar calendar, SimpleDateFormat dateFormat){
        dueDate = (TextView) view.findViewById(R.id.date);
        dueDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Long selectedTimeInMillis = System.currentTimeMillis();
                Long minTimeInMillis = System.currentTimeMillis();

                Object time = view.getTag();
                if (time != null && time instanceof Long) {
                    selectedTimeInMillis = (Long) time;
                }

                // The due date's lower bound is the instance date held in that view's tag, so the
                // picker offers no day before it. Only when that tag holds no Long does the bound
                // fall back to now.
                Object minTime = instanceDate.getTag();
                if (minTime != null && minTime instanceof Long) {
                    minTimeInMillis = (Long) minTime;
                }

                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setSelectedTimeInMillis(selectedTimeInMillis);
                newFragment.setMinTimeInMillis(minTimeInMillis);
                newFragment.setIsDueDate(true);
                newFragment.show(mActivity.getSupportFragmentManager(), "datePicker");
            }
        });

        // Moves the shared calendar seven days past the instance date, so a fresh form's due date
        // is one week later. For example, instance day 3 gives due day 10 of the same month.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        dueDate.setText(dateFormat.format(calendar.getTime()));
        dueDate.setTag(Long.valueOf(calendar.getTimeInMillis()));
    }

    private void initAssigned(View view) {
        assignSpinner = (Spinner) view.findViewById(R.id.assign_spinner);
        // Same copy-and-sort as for severity, but no default position is set here, so assigned
        // comes from whichever row the spinner reports.
        assignList = new ArrayList<>(FiltersStorage.getInstance().values.referenceAssignList);
        Collections.sort(assignList);
        SpinnerAdapterPerson assignAdapter  = new SpinnerAdapterPerson(mActivity,
                R.layout.item_spinner, R.id.textView_Title, assignList);
        assignSpinner.setAdapter(assignAdapter);
        assignSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                assigned = assignList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    private void initTerm(View view) {
        termSpinner = (Spinner) view.findViewById(R.id.term_spinner);
        // Term also uses a sorted copy and sets no default position, so term stays empty until the
        // spinner reports a row.
        termList = new ArrayList<>(FiltersStorage.getInstance().values.referenceTermList);
        Collections.sort(termList);
        SpinnerAdapterFilter termAdapter  = new SpinnerAdapterFilter(mActivity,
                R.layout.item_spinner, R.id.textView_Title, termList);
        termSpinner.setAdapter(termAdapter);
        termSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                term = termList.get(position).getKey();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    private void initGridView(View view) {
        gridView = (ExpandableHeightGridView) view.findViewById(R.id.grid);
        gridView.setExpanded(true);
        // mAdapter wraps the same filePathList instance, so pictures added through getFileList
        // show in this grid.
        mAdapter = new ImageAdapter(mActivity, filePathList);
        gridView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Stored first, because PicturesHelper.activityResult can reach the result intent only
        // through getData.
        this.data = data;
        PicturesHelper.activityResult(requestCode, resultCode, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.create_issue_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                showAboutDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setButtonsInToolbar();
        mActivity.setFragmentTag(Globals.CREATE_ISSUE_FRAGMENT);
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.clearToolbar();
    }

    /**
     * Sets both the visible text and the Long tag. The due-date picker opens at the tag, but
     * getActualIssue parses the text, so the two must describe the same day.
     */
    public void setDueDate(Long date, String dateString)
    {
        dueDate.setText(dateString);
        dueDate.setTag(date);
    }

    /**
     * Stores the new instance date, then compares the two tags and pushes the due date up to the
     * instance date when the due date would be earlier.
     */
    public void setInstanceDate(Long date, String dateString)
    {
        instanceDate.setText(dateString);
        instanceDate.setTag(date);

        Object instanceDateTimeObject = instanceDate.getTag();
        Long instanceDateTime = DateTimeHelper.getDateFromObject(instanceDateTimeObject);

        Object dueDateTimeObject = dueDate.getTag();
        Long dueDateTime = DateTimeHelper.getDateFromObject(dueDateTimeObject);

        // The due date must not precede the instance date
        if(instanceDateTime > dueDateTime)
        {
            // For example, an instance tag of 2000 ms against a due tag of 1000 ms resets the due
            // tag to 2000 ms, with its text written in the pattern MMM dd, yyyy (US locale). Equal
            // values leave the due date unchanged.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US);
            setDueDate(instanceDateTime, formatter.format(new Date(instanceDateTime)));
        }
    }

    /**
     * Nothing is sent when checkDescription rejects the text. Exceptions thrown by save itself are
     * logged and reported here as a failed save, while request failures arrive in onFail.
     */
    public void sendCreateIssueRequest() {
        // Read here only for the validity check; getActualIssue reads the text again when building
        // the Issue.
        String descriptionString = description.getText().toString();

        if (DescriptionCheckingHelper.checkDescription(getActivity(), descriptionString))
        {
            mActivity.showProgressDialog(R.string.saving_issue);
            // Built before the request, so the Issue holds the form values as they were at the
            // moment of sending.
            final Issue issueObject = getActualIssue();
            ComplianceApiClient complianceApiClient = new ComplianceApiClient();
            try {
                complianceApiClient.save(getActivity(), issueObject, new ComplianceApiOperationResult() {
                    @Override
                    public void onComplete() {
                        // A successful save does not end the operation; the picture step decides
                        // the final report.
                        issueCreateOnComplete();
                    }

                    @Override
                    public void onFail(ComplianceApiClientState complianceApiClientState) {
                        MainActivityOperationsResultsHelper.Fail(mActivity, R.string.error_saving_issue);
                    }
                });
            }
            catch (Exception ex)
            {
                LogsUtil.log.exception(this, "send create issue request in create issue fragment", ex);
                MainActivityOperationsResultsHelper.Fail(mActivity, R.string.error_saving_issue);
            }
        }
    }

    private void issueCreateOnComplete() {

        // onComplete carries no data, so the new issue's id is read from the preference stored
        // under LAST_ISSUE_ID.
        PreferencesStorage preferencesStorage = PreferencesStorage.getInstance();
        String lastIssueId = preferencesStorage.getPreference(Globals.LAST_ISSUE_ID);

        // Integer.parseInt throws NumberFormatException on a null or non-numeric stored value. An
        // id of 0 or below leads to no further call.
        Integer issueId = Integer.parseInt(lastIssueId);

        if(issueId!=null && issueId>0){

            sendAddImageRequest(issueId);
        }
    }

    private Issue getActualIssue() {
        // Set on every call, so the date texts are parsed as UTC times whatever the device's zone
        // is.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        String descriptionString = description.getText().toString();
        String keywordsString = keywords.getText().toString();
        String penaltyString = penalty.getText().toString();

        // assigned is 0 when no person was ever selected, and it is then sent as "0".
        String assignedString = Integer.toString(assigned);
        String dueDateString = this.dueDate.getText().toString();
        String identifiedDateString = instanceDate.getText().toString();

        // Both dates start at the current time and keep it when a parse fails, because each
        // ParseException is only printed.
        Date issueDate = new Date();
        try {
            if (!TextUtils.isEmpty(dueDateString)) {
                issueDate = formatter.parse(identifiedDateString);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date dueDate = new Date();
        try {
            if (!TextUtils.isEmpty(dueDateString)) {
                dueDate = formatter.parse(dueDateString);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Each setter returns the Issue, which lets the calls chain. Both dates are sent as epoch
        // milliseconds.
        Issue issueObject = new Issue();
        issueObject
                .setSeverity(severity)
                .setAssignedTo(assignedString)
                .setDescription(descriptionString)
                .setKeywords(keywordsString)
                .setTerm(term)
                .setPenalty(penaltyString)
                .setDueDate(dueDate.getTime())
                .setIdentifiedDate(issueDate.getTime());
        return issueObject;
    }

    private void sendAddImageRequest(int issueId) {

        ComplianceApiClient complianceApiClient = new ComplianceApiClient();

        // With no pictures attached, the save is reported as successful at once; otherwise success
        // waits for addImages.
        if(!filePathList.isEmpty()){

            complianceApiClient.addImages(getActivity(),
                    issueId, filePathList, new ComplianceApiOperationResult() {
                        @Override
                        public void onComplete() {
                            MainActivityOperationsResultsHelper.Success(mActivity);
                        }

                        @Override
                        public void onFail(ComplianceApiClientState complianceApiClientState) {
                            // A failed upload only hides the progress dialog and reports neither
                            // success nor failure.
                            mActivity.hideProgressDialog();
                        }
                    });
        }
        else{
            MainActivityOperationsResultsHelper.Success(mActivity);
        }

    }

    /**
     * These IPictureHavingFragment getters hand out the live list and adapter fields rather than
     * copies, so changes made through them reach this fragment's grid and upload.
     */
    @Override
    public ArrayList<String> getFileList()
    {
        return filePathList;
    }
    @Override
    public ImageAdapter getImageAdapter()
    {
        return mAdapter;
    }
    @Override
    public Intent getData(){
        return data;
    }
    @Override
    public Fragment getFragment(){
        return this;
    }
}
