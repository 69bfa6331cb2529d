/*
 * Supplies job titles to a spinner, using one layout for both the closed spinner and its drop-down
 * list. setData replaces the base adapter's items with the given jobs and keeps a copy in values,
 * which getValues returns. getView reads each row through getItem and caches its title view in a
 * tagged holder.
 */
package com.welralin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welralin.R;
import com.welralin.sparkhireapilib.models.jobs.JobsModel;

import java.util.ArrayList;
import java.util.List;

public class JobsArrayAdapter extends
        ArrayAdapter<JobsModel> {

    private ArrayList<JobsModel> values;
    private Context _context;
    private final LayoutInflater mInflater;

    public JobsArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        set_context(context);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Always clears first, so each call replaces the list; null data leaves the adapter empty and
     * values an empty list.
     */
    public void setData(List<JobsModel> data) {
        this.values = (data != null) ? new ArrayList<JobsModel>(data) : new ArrayList<JobsModel>();
        clear();
        if (data != null) {
            for (JobsModel item : data)
                add(item);
        }
    }

    @Override
    public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
        // Reusing getView makes drop-down rows look the same as the selected item.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row keeps its holder in the tag, so only new rows pay for findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_dropdown_item,
                    parent, false);

            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        JobsModel job = getItem(position);

        holder.title.setText(job.title);

        return convertView;
    }

    public ArrayList<JobsModel> getValues() {
        return values;
    }

    public Context get_context() {
        return _context;
    }

    public void set_context(Context _context) {
        this._context = _context;
    }

    public class ViewHolder {
        public TextView title;
    }
}
