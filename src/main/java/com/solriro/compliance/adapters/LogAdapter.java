/*
 * Shows issue log entries in a list, each row giving the entry's creation date and description
 * followed by one image view per attached image. getView inflates a fresh row on each call and
 * sets the text fields. getImageView then appends image views to the row's container, each loaded
 * by Ion from a full URL built out of the image's path.
 */
package com.solriro.compliance.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solriro.compliance.R;
import com.solriro.compliance.api.ComplianceUrlsBuilder;
import com.solriro.compliance.common.Globals;
import com.solriro.compliance.models.IssueImage;
import com.solriro.compliance.models.IssueLog;
import com.solriro.compliance.storages.PreferencesStorage;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class LogAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<IssueLog> mList;

	public LogAdapter(Context context, ArrayList<IssueLog> list) {
		mContext = context;
		mList = list;
	}


	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public IssueLog getItem(int position) {
		return mList.get(position);
	}

	/**
	 * The position serves as the id, so ids follow the current list order rather than the entries
	 * themselves.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PreferencesStorage preferencesStorage = PreferencesStorage.getInstance();
		String domain = preferencesStorage.getPreference(Globals.DOMAIN);
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_log, parent, false);
		
		LinearLayout cont = (LinearLayout) view.findViewById(R.id.container);
		TextView createDate = (TextView) view.findViewById(R.id.create_date);
		TextView description = (TextView) view.findViewById(R.id.description);
		
		IssueLog issueLog = mList.get(position);
		createDate.setText(issueLog.getCreateDate());
		description.setText(issueLog.getDescription());

		getImageView(position, domain, cont);
		return view;
	}
	
	
	/**
	 * Appends one view per image in list order, so an entry with an empty image list gets no image
	 * views. Every view fills the width, keeps its aspect ratio through adjustViewBounds with
	 * FIT_CENTER, and gets a 10 pixel bottom margin.
	 */
	private void getImageView(int position, String domain, LinearLayout cont) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = 10;
		ArrayList<IssueImage> issueImages = mList.get(position).getImageList();
		for (IssueImage issueImage : issueImages) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setAdjustViewBounds(true);
			String builded = ComplianceUrlsBuilder.getFullUrl(issueImage.getFullUrl());
			// Ion loads the bitmap asynchronously, so the view is added to the container before
			// its image arrives.
			Ion.with(mContext)
			   .load(builded)
			   .withBitmap()
			   .intoImageView(imageView);
			
			cont.addView(imageView, params);
		}
	}
}
