/*
 * Shows a list of interview records, each row with an avatar, a title and subtitle, a status line
 * with a formatted date, and an icon for the interview type. setData copies the incoming list into
 * the public values field and adds each record to the base adapter, which getView reads through
 * getItem. For each row, getView fills the text according to the user type given at construction
 * and colours the date by status. It also calls setInterviewStatusText, which sets a status label
 * at once and starts a DateTask that formats a timestamp off the UI thread and writes it into the
 * row when done. The interview field is shared between these two methods, so getView must assign
 * it before the status call.
 */
package com.welralin.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welralin.R;
import com.welralin.fragments.InterviewsAllFragment;
import com.welralin.sparkhireapilib.models.interviews.InterviewsModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InterviewsArrayAdapter extends
        ArrayAdapter<InterviewsModel> implements Filterable {

    private final LayoutInflater mInflater;
    public ArrayList<InterviewsModel> values;
    private Context _context;
    /**
     * getView sets this to the record being bound, and setInterviewStatusText reads its timestamps
     * from here rather than from a parameter.
     */
    private InterviewsModel interview;
    private String avatarUrl;
    /**
     * Read once per adapter and compared with JELLY_BEAN, because setBackground exists only from
     * that API level.
     */
    private int sdk = android.os.Build.VERSION.SDK_INT;
    /**
     * getView compares this with "job_seeker", ignoring case, and any other value takes the
     * non-job-seeker branch.
     */
    private String _userType;

    public InterviewsArrayAdapter(Context context, int textViewResourceId,
            String userType) {
        super(context, R.layout.interview_list_item);

        _context = context;
        _userType = userType;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * values is always replaced with a copy of data, or an empty list for null, but the base
     * adapter's items are cleared only when clear is true; with clear false the new records are
     * appended after those already shown, while values holds only this batch.
     */
    public void setData(List<InterviewsModel> data, boolean clear) {
        this.values = (data != null) ? new ArrayList<InterviewsModel>(data) : new ArrayList<InterviewsModel>();
        if (clear)
            clear();
        if (data != null) {
            for (InterviewsModel item : data)
                add(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder stored in the tag is reused, but its views are looked up again below on every
        // call, recycled or not.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.interview_list_item,
                    parent, false);

            holder = new ViewHolder();
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.avatar = convertView.findViewById(R.id.avatar);
        holder.title = convertView.findViewById(R.id.title);
        holder.company = convertView.findViewById(R.id.company);
        holder.date = convertView.findViewById(R.id.date);
        holder.dateInfo = convertView.findViewById(R.id.date_info);
        holder.interviewType = (ImageView) convertView
                .findViewById(R.id.interview_type);
        holder.listItemHolder = (LinearLayout) convertView
                .findViewById(R.id.list_item_holder);

        // Must come before setInterviewStatusText, which reads updated_at, completed_at or
        // scheduled_at from this field.
        interview = getItem(position);

        // Job seekers see the job title, the company name and the company avatar; other users see
        // the assigned person's name, the job title and that person's avatar.
        if (_userType.equalsIgnoreCase("job_seeker")) {
            holder.title.setText(interview.job_post.title);
            holder.company.setText(interview.company.name);
            setInterviewStatusText(holder, interview.status);
            avatarUrl = interview.company.avatar;
            // String.replace removes every occurrence of "api." in the URL, not just the first.
            avatarUrl = avatarUrl.replace("api.", "");
        }
        else {
            holder.title.setText(interview.assigned_to.name);
            holder.company.setText(interview.job_post.title);
            setInterviewStatusText(holder, interview.status);
            avatarUrl = interview.assigned_to.avatar;
            avatarUrl = avatarUrl.replace("api.", "");
        }

        // Uses the static image loader held by InterviewsAllFragment, which must be set up before
        // any row is drawn.
        InterviewsAllFragment.imageLoader.displayImage(avatarUrl, holder.avatar);

        holder.listItemHolder.setBackgroundDrawable(_context.getResources()
                .getDrawable(R.drawable.list_item_background_unchecked));

        // Canceled and expired colour the date red, accepted and completed green, and any other
        // status black; every branch sets a colour, so a recycled row never keeps the previous
        // one.
        if (interview.status.equalsIgnoreCase("canceled")) {
            holder.date.setTextColor(_context.getResources().getColor(R.color.red));
        }
        else if (interview.status.equalsIgnoreCase("expired")) {
            holder.date.setTextColor(_context.getResources().getColor(R.color.red));
        }
        else if (interview.status.equalsIgnoreCase("accepted")) {
            holder.date.setTextColor(_context.getResources().getColor(R.color.green));
        }
        else if (interview.status.equalsIgnoreCase("completed")) {
            holder.date.setTextColor(_context.getResources().getColor(R.color.green));
        }
        else {
            holder.date.setTextColor(_context.getResources().getColor(R.color.black));
        }

        // Any type other than "one_way", compared ignoring case, gets the live icon.
        if (interview.type.equalsIgnoreCase("one_way")) {
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.interviewType.setBackgroundDrawable(_context
                        .getResources().getDrawable(R.drawable.oneway_black));

            }
            else {
                holder.interviewType.setBackground(_context.getResources()
                        .getDrawable(R.drawable.oneway_black));
            }

        }
        else {
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.interviewType.setBackgroundDrawable(_context
                        .getResources().getDrawable(R.drawable.live_black));
            }
            else {
                holder.interviewType.setBackground(_context.getResources()
                        .getDrawable(R.drawable.live_black));

            }
        }

        return convertView;
    }

    /**
     * The status selects a label, a timestamp and a joining word: in_progress and canceled use
     * updated_at, completed uses completed_at, and accepted, requested and expired use
     * scheduled_at; accepted and requested use the "due" string, the others "on". A status
     * matching none of these sets no text and starts no task, so the row keeps its earlier date
     * text.
     */
    private void setInterviewStatusText(ViewHolder holder, String status) {
        // A new task is made on each call, because an AsyncTask instance can be executed only
        // once.
        DateTask task = new DateTask();

        if (status.equalsIgnoreCase("in_progress")) {
            holder.date.setText(R.string.in_progress);
            task.strDate = interview.updated_at;
            task.holder = holder;
            task.additionalText = _context.getResources().getString(
                    R.string.interview_status_on);
            task.execute();
        }
        else if (status.equalsIgnoreCase("completed")) {
            holder.date.setText(R.string.completed);
            task.strDate = interview.completed_at;
            task.holder = holder;
            task.additionalText = _context.getResources().getString(
                    R.string.interview_status_on);
            task.execute();
        }
        else if (status.equalsIgnoreCase("accepted")) {
            holder.date.setText(R.string.accepted);
            task.strDate = interview.scheduled_at;
            task.holder = holder;
            task.additionalText = _context.getResources().getString(
                    R.string.interview_status_due);
            task.execute();
        }
        else if (status.equalsIgnoreCase("requested")) {
            holder.date.setText(R.string.requested);
            task.strDate = interview.scheduled_at;
            task.holder = holder;
            task.additionalText = _context.getResources().getString(
                    R.string.interview_status_due);
            task.execute();
        }
        else if (status.equalsIgnoreCase("canceled")) {
            holder.date.setText(R.string.canceled);
            task.strDate = interview.updated_at;
            task.holder = holder;
            task.additionalText = _context.getResources().getString(
                    R.string.interview_status_on);
            task.execute();
        }
        else if (status.equalsIgnoreCase("expired")) {
            holder.date.setText(R.string.expired);
            task.strDate = interview.scheduled_at;
            task.holder = holder;
            task.additionalText = _context.getResources().getString(
                    R.string.interview_status_on);
            task.execute();
        }
    }

    public ArrayList<InterviewsModel> getValues() {
        return values;
    }

    public void setEmpty() {
    }

    public class ViewHolder {
        public ImageView avatar;
        public TextView title;
        public TextView company;
        public TextView date;
        public ImageView interviewType;
        public LinearLayout listItemHolder;
        public TextView dateInfo;
    }

    /**
     * In the background it parses a timestamp that carries a numeric zone offset, then on the UI
     * thread writes the joining word and the formatted date into the row's dateInfo view.
     * setInterviewStatusText sets the fields before execute, and execute is called with no
     * arguments.
     */
    private class DateTask extends AsyncTask<String, Void, String> {

        public String strDate;
        public ViewHolder holder;
        public String additionalText;

        @Override
        protected String doInBackground(String... urls) {
            // The 'Z' letter expects an RFC 822 offset such as -0500; input that doesn't match
            // throws, and the task then returns null.
            SimpleDateFormat input = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

            new Date();

            try {
                Date parsed = input.parse(strDate);
                // Formats in the device's default time zone as abbreviated weekday and month, day
                // and year, then a 12-hour time with AM/PM and no space before it.
                SimpleDateFormat output = new SimpleDateFormat(
                        "EEE LLL d, yyyy, h:mmaa", Locale.US);

                return output.format(parsed);
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String formattedDate) {
            // Runs on the UI thread; the leading space lets the text follow the status label.
            holder.dateInfo.setText(" " + additionalText + " " + formattedDate);
        }
    }
}
