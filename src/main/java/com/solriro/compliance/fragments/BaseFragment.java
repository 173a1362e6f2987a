package com.solriro.compliance.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solriro.compliance.MainActivity;
import com.solriro.compliance.R;
import com.solriro.compliance.helpers.AboutInformationHelper;

/**
 * Base of every screen fragment. It inflates the layout whose id newInstance put in the arguments
 * under "layout_id", sets mActivity, then hands the view to initUI.
 */
public abstract class BaseFragment extends Fragment {

    protected MainActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments().getInt("layout_id");
        View view = inflater.inflate(layoutId, container, false);
        mActivity = (MainActivity) getActivity();
        initUI(view, savedInstanceState);
        return view;
    }

    public abstract void initUI(View view, Bundle savedInstanceState);

    /**
     * The About item of every fragment's menu.
     */
    protected void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.app_name)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(AboutInformationHelper.getAboutInfo(mActivity, getResources()))
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }
}
