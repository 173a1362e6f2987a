/*
 * Shows an issue's severity, status, assignee, description and keywords for editing, then sends
 * the changed issue to the server. newInstance puts the issue in the arguments, and initUI reads
 * it back. initUI then fills three spinners from sorted copies of the FiltersStorage reference
 * lists, and setValues selects the issue's current values and shows its text and dates. Each
 * spinner listener copies the chosen item into a field. sendEditIssueRequest merges those fields
 * and the two text boxes into the same Issue through getActualIssue before saving it.
 */
package com.solriro.compliance.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solriro.compliance.R;
import com.solriro.compliance.adapters.SpinnerAdapterFilter;
import com.solriro.compliance.adapters.SpinnerAdapterPerson;
import com.solriro.compliance.api.ComplianceApiClient;
import com.solriro.compliance.api.ComplianceApiClientState;
import com.solriro.compliance.api.ComplianceApiOperationResult;
import com.solriro.compliance.common.FiltersValues;
import com.solriro.compliance.common.Globals;
import com.solriro.compliance.common.LogsUtil;
import com.solriro.compliance.helpers.DateTimeHelper;
import com.solriro.compliance.helpers.DescriptionCheckingHelper;
import com.solriro.compliance.helpers.MainActivityOperationsResultsHelper;
import com.solriro.compliance.models.Filter;
import com.solriro.compliance.models.Issue;
import com.solriro.compliance.models.Person;
import com.solriro.compliance.storages.FiltersStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class EditIssueFragment extends BaseFragment
{

	private static final String ISSUE_DATA = "issue_data";
	/**
	 * The issue being edited: the source of the initial values and also the object getActualIssue
	 * writes the changes into and save sends.
	 */
	private Issue issue;
	private TextView description;
	private TextView keyWords;
	
	/**
	 * One shared formatter renders both dates, so they follow the same DateTimeHelper pattern.
	 */
	private SimpleDateFormat formatter = DateTimeHelper.getSimpleDateFormat();

	public static EditIssueFragment newInstance(Issue issue)
	{
		EditIssueFragment f = new EditIssueFragment();

		Bundle args = new Bundle();
		// The layout resource travels in the arguments under "layout_id", next to the issue.
		args.putInt("layout_id", R.layout.fragment_edit_issue);
		args.putParcelable(ISSUE_DATA, issue);
		f.setArguments(args);

		return f;
	}

	@Override
	public void initUI(View view, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		issue = getArguments().getParcelable(ISSUE_DATA);

		initDateTextViews(view);
		initSeveritySpinner(view);
		initStatusSpinner(view);
		initAssignSpinner(view);
		
		// Must follow the spinner setup, because it searches severityList, statusList and
		// assignList, which those methods create.
		setValues(view);
	}
	
	private void initDateTextViews(View view){
		dueDate = (TextView) view.findViewById(R.id.due_date);
		issueDate = (TextView) view.findViewById(R.id.issue_date);
	}

	private Spinner severitySpinner;
	/**
	 * Empty until the spinner listener first fires; getActualIssue copies whatever it then holds
	 * into the issue.
	 */
	private String severity = "";
	private ArrayList<Filter> severityList;
	private TextView dueDate;
	private TextView issueDate;
	private void initSeveritySpinner(View view) {
		
	
		severitySpinner = (Spinner) view.findViewById(R.id.severity_spinner);

		// The stored list is copied before sorting, so the shared list keeps its order; spinner
		// positions follow this sorted copy, and setValues searches the same copy.
		severityList = new ArrayList<>(FiltersStorage.getInstance().values.referenceSeverityList);
		Collections.sort(severityList);
		SpinnerAdapterFilter severityAdapter = new SpinnerAdapterFilter
				(mActivity, R.layout.item_spinner, R.id.textView_Title, severityList);
		severitySpinner.setAdapter(severityAdapter);
		severitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the item's value, not its label; the selection made by setValues also
				// reaches this listener once the spinner lays out, so the field matches the issue
				// even if the user never changes it.
				severity = severityList.get(position).getValue();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	private Spinner statusSpinner;
	private String status = "";
	private ArrayList<Filter> statusList;
	private void initStatusSpinner(View view) {
		statusSpinner = (Spinner) view.findViewById(R.id.status_spinner);

		statusList = new ArrayList<>(FiltersStorage.getInstance().values.referenceStatusList);
		Collections.sort(statusList);
		SpinnerAdapterFilter statusAdapter = new SpinnerAdapterFilter
				(mActivity, R.layout.item_spinner, R.id.textView_Title, statusList);
		statusSpinner.setAdapter(statusAdapter);
		statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				status = statusList.get(position).getValue();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	private Spinner assignSpinner;
	/**
	 * Person id of the chosen assignee, 0 until the listener fires; getActualIssue turns it back
	 * into a string.
	 */
	private int assigned = 0;
	private ArrayList<Person> assignList;
	private void initAssignSpinner(View view) {
		assignSpinner = (Spinner) view.findViewById(R.id.assign_spinner);

		assignList = new ArrayList<>(FiltersStorage.getInstance().values.referenceAssignList);
		Collections.sort(assignList);
		SpinnerAdapterPerson assignAdapter = new SpinnerAdapterPerson
				(mActivity, R.layout.item_spinner, R.id.textView_Title, assignList);
		assignSpinner.setAdapter(assignAdapter);
		assignSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				assigned = assignList.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void setValues(View view) {
	
		// getFilterIndex gives the position of the issue's value within the sorted list, which is
		// the order the adapter shows.
		int severityIndex = FiltersValues.getFilterIndex(severityList,issue.getSeverityValue());
		severitySpinner.setSelection(severityIndex);
		
		int statusIndex = FiltersValues.getFilterIndex(statusList,issue.getStatusValue());
		statusSpinner.setSelection(statusIndex);
		
		// The issue holds the assignee id as text, so it is parsed to compare with the int ids of
		// assignList.
		int intAssigned = Integer.parseInt(issue.getAssignedTo());
		int assignedIndex = FiltersValues.getPersonIndexById(assignList,intAssigned);
		assignSpinner.setSelection(assignedIndex);
		
		
		description = (TextView) view.findViewById(R.id.descr);
		description.setText(issue.getDescription());
	
		keyWords = (TextView) view.findViewById(R.id.keywords);
		keyWords.setText(issue.getKeywords());
	
		// Both dates are display only: getActualIssue does not read them back, so they are sent
		// unchanged.
		String issueDateString = formatter.format(new Date(issue.getIdentifiedDate()));
		issueDate.setText(issueDateString);
		
		String dueDateString = formatter.format(new Date(issue.getDueDate()));
		dueDate.setText(dueDateString);
		
	
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.edit_issue_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue = true;

		switch (item.getItemId())
		{
		// Only About is handled here; every other item goes to the base class, which supplies the
		// return value.
		case R.id.action_about:
			showAboutDialog();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}

	@Override
	public void onResume()
	{
		// Records this screen's tag on the activity before asking it to set the toolbar buttons;
		// onPause clears the toolbar again.
		mActivity.setFragmentTag(Globals.EDIT_ISSUE_FRAGMENT);
		mActivity.setButtonsInToolbar();

		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mActivity.clearToolbar();
	}

	/**
	 * Nothing is sent unless the description passes DescriptionCheckingHelper. The progress dialog
	 * goes up before the request, and the result helpers handle both outcomes. Exceptions are
	 * logged and reported as a failed save, not rethrown.
	 */
	public void sendEditIssueRequest() {
		try {
			String descriptionText = description.getText().toString();
			if (DescriptionCheckingHelper.checkDescription(getActivity(), descriptionText)) {
				mActivity.showProgressDialog(R.string.saving_issue);

					// Writes the current form values into the fragment's issue in place; that same
					// object is what save receives.
					issue = getActualIssue();

				ComplianceApiClient complianceApiClient = new ComplianceApiClient();
				complianceApiClient.save(mActivity, issue, new ComplianceApiOperationResult() {
					@Override
					public void onComplete() {

						MainActivityOperationsResultsHelper.Success(mActivity);
					}

					@Override
					public void onFail(ComplianceApiClientState complianceApiClientState) {

						MainActivityOperationsResultsHelper.Fail(mActivity, R.string.error_saving_issue);
					}
				});
			}
		}catch (Exception ex){
			LogsUtil.log.exception(this, "send edit issue request in edit issue fragment", ex);
			MainActivityOperationsResultsHelper.Fail(mActivity, R.string.error_saving_issue);
		}
	}
	
	private Issue getActualIssue(){

		// The text boxes are read at save time, while severity, status and assigned come from
		// fields the spinner listeners keep current.
		String descriptionString = description.getText().toString();
		String keyWordsString = keyWords.getText().toString();
		String assignedString = Integer.toString(assigned);

		

		// Chained setters write the five edited values into issue; the chain's own result is
		// unused and issue itself is returned.
		issue.setSeverity(severity)
		 .setStatus(status)
		 .setAssignedTo(assignedString)
		 .setDescription(descriptionString)
		 .setKeywords(keyWordsString);
		
		return issue;
		
	}

}
