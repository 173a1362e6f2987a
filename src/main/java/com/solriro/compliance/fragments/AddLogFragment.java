/*
 * Lets the user write a log entry for the issue whose id the host activity holds in editIssueId,
 * attach camera or gallery pictures, and send both. Picked pictures land in filePathList, the same
 * list the grid's ImageAdapter displays. PicturesHelper reaches that list, the adapter and the
 * last result intent through the IPictureHavingFragment getters. Sending first validates the
 * description and then posts the log. Only after the log succeeds are the pictures posted for the
 * same issue id. Either failure ends in the activity's failure report, and the last successful
 * step ends in its success report.
 */
package com.solriro.compliance.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solriro.compliance.R;
import com.solriro.compliance.adapters.ImageAdapter;
import com.solriro.compliance.api.ComplianceApiClient;
import com.solriro.compliance.api.ComplianceApiClientState;
import com.solriro.compliance.api.ComplianceApiOperationResult;
import com.solriro.compliance.common.Globals;
import com.solriro.compliance.helpers.DescriptionCheckingHelper;
import com.solriro.compliance.helpers.MainActivityOperationsResultsHelper;
import com.solriro.compliance.helpers.PicturesHelper;

import java.util.ArrayList;

public class AddLogFragment extends
        BaseFragment implements PicturesHelper.IPictureHavingFragment{

    private TextView descr;
    private Intent data;
    private GridView gridView;
    private ImageAdapter mAdapter;
    ArrayList<String> filePathList;
    String mCurrentPhotoPath;
    /**
     * Creates the fragment with only the layout resource in its arguments bundle, stored under the
     * key layout_id.
     */
    public static AddLogFragment newInstance() {
        AddLogFragment f = new AddLogFragment();

        Bundle args = new Bundle();
        args.putInt("layout_id", R.layout.fragment_add_log);
        f.setArguments(args);

        return f;
    }
    @Override
    public void initUI(View view, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        // The list is created here, so getFileList returns null until initUI has run. It must be
        // the same instance handed to the adapter below, so the grid shows whatever is added to
        // it.
        filePathList = new ArrayList<>();
        final Activity activity = getActivity();

        descr = (TextView) view.findViewById(R.id.descr);

        // Both picture buttons pass this fragment to PicturesHelper, and the picked or taken
        // picture comes back through onActivityResult below.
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

        gridView = (GridView) view.findViewById(R.id.grid);
        mAdapter = new ImageAdapter(mActivity, filePathList);
        gridView.setAdapter(mAdapter);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Stored before handing off, because PicturesHelper.activityResult receives only the codes
        // and this fragment and can reach the intent only through getData.
        this.data = data;
        PicturesHelper.activityResult(requestCode, resultCode, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setButtonsInToolbar();
        mActivity.setFragmentTag(Globals.ADD_LOG_FRAGMENT);
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.clearToolbar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_log_menu, menu);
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

    /**
     * Nothing is sent when checkDescription rejects the text. Otherwise the saving progress dialog
     * is shown and the log request starts the two-step send.
     */
    public void sendAddLogRequest() {
        String description = descr.getText().toString();

        if (DescriptionCheckingHelper.checkDescription(getActivity(), description)) {

            mActivity.showProgressDialog(R.string.saving_issue);

            ComplianceApiClient complianceApiClient = new ComplianceApiClient();
            // editIssueId must hold a decimal integer, or Integer.parseInt throws
            // NumberFormatException.
            int issueId = Integer.parseInt(mActivity.editIssueId);


            complianceApiClient.addLog(getActivity(), issueId, description, new ComplianceApiOperationResult() {
                @Override
                public void onComplete() {
                    addLogComplete();
                }

                @Override
                public void onFail(ComplianceApiClientState complianceApiClientState) {
                    MainActivityOperationsResultsHelper.Fail(mActivity, R.string.error_loading_issue);
                }
            });
        }
    }

    /**
     * Chooses the second step. With no pictures attached, the save is reported as successful at
     * once; otherwise success waits for the picture upload.
     */
    private void addLogComplete() {
        if (filePathList.size() != 0) {
            sendAddImageRequest();
        }
        else {
            MainActivityOperationsResultsHelper.Success(mActivity);
        }
    }

    /**
     * Parses editIssueId again, so the pictures go to the same issue the log was added to as long
     * as editIssueId is unchanged between the two requests.
     */
    private void sendAddImageRequest() {
        ComplianceApiClient complianceApiClient = new ComplianceApiClient();
        int issueId = Integer.parseInt(mActivity.editIssueId);

        complianceApiClient.addImages(getActivity(), issueId, filePathList, new ComplianceApiOperationResult() {
            @Override
            public void onComplete() {
                MainActivityOperationsResultsHelper.Success(mActivity);
            }

            @Override
            public void onFail(ComplianceApiClientState complianceApiClientState) {
                MainActivityOperationsResultsHelper.Fail(mActivity, R.string.error_loading_issue);
            }
        });
    }

    /**
     * These IPictureHavingFragment getters hand out the live list and adapter fields rather than
     * copies, so changes made through them show in this fragment's grid and are what gets
     * uploaded.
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
