/*
 * Binds a list of issues to RecyclerView rows, tinting each row by severity and filling in its
 * description, identified and due dates, day counts and an image. The constructor looks up three
 * severity colours from resources once. onCreateViewHolder inflates a row and caches its child
 * views in a ViewHolder, and onBindViewHolder fills those views from the issue at the given
 * position. The list passed to the constructor is kept by reference, not copied, and getItemCount
 * reads its current size.
 */
package com.solriro.compliance.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solriro.compliance.R;
import com.solriro.compliance.common.IconLoader;
import com.solriro.compliance.helpers.DateTimeHelper;
import com.solriro.compliance.models.Issue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class IssuesAdapter extends RecyclerView.Adapter<IssuesAdapter.ViewHolder> {

    /**
     * Finds the row's child views once when the holder is created, so binding a recycled row only
     * sets values instead of searching the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView descr;
        private TextView issueDate;
        private TextView daysOpen;
        private TextView dueDate;
        private TextView daysOverdue;
        private ImageView img;
        public ViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.item_layout_container);
            descr = (TextView) v.findViewById(R.id.descr);
            issueDate = (TextView) v.findViewById(R.id.issue_date);
            daysOpen = (TextView) v.findViewById(R.id.days_open);
            dueDate = (TextView) v.findViewById(R.id.due_date);
            daysOverdue = (TextView) v.findViewById(R.id.overdue);
            img = (ImageView) v.findViewById(R.id.img);
        }
    }

    private ArrayList<Issue> mList;
    private Context mContext;
    private Resources res;
    /**
     * Keys are the exact severity strings "High", "Low" and "Medium", each mapped to a resolved
     * colour int in the constructor.
     */
    private HashMap<String, Integer> severityToColorMap = new HashMap<>();
    private SimpleDateFormat formatter = DateTimeHelper.getSimpleDateFormat();

    public IssuesAdapter(ArrayList<Issue> myDataset, Context context) {
        mList = myDataset;
        mContext = context;
        res = context.getResources();
        severityToColorMap.put("High", res.getColor(R.color.transparentRed));
        severityToColorMap.put("Low", res.getColor(R.color.transparentGreen));
        severityToColorMap.put("Medium", res.getColor(R.color.transparentBlue));
    }

    private Integer resolveColor(Issue issue){
        String severity = issue.getSeverity().intern();
        // Lookup is case-sensitive and any unmatched severity falls back to the Medium colour; for
        // example "Critical" or "high" both get transparentBlue.
        Integer color = severityToColorMap.containsKey(severity) ? severityToColorMap.get(severity) : severityToColorMap.get("Medium");
        return color;
    }

    @Override
    public IssuesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_issue, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Issue issue = mList.get(position);
        Integer colorInt = resolveColor(issue);
        holder.container.setBackgroundColor(colorInt);
        holder.descr.setText(issue.getDescription());
        // One formatter instance, created with the adapter, is reused for every date on every
        // bind.
        String issueDateString = formatter.format(new Date(issue.getIdentifiedDate()));
        holder.issueDate.setText(issueDateString);
        holder.daysOpen.setText(issue.getDaysOpen());
        String dueDateString = formatter.format(new Date(issue.getDueDate()));
        holder.dueDate.setText(dueDateString);
        holder.daysOverdue.setText(issue.getDaysOverdue());

        // A new IconLoader is made on each bind with this row's ImageView and the issue's image
        // path, and the object is not kept by the adapter.
        new IconLoader(mContext, holder.img, issue.getImagePath());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
