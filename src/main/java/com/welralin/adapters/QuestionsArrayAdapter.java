/*
 * Lists interview questions numbered by position and supplies a QuestionsFilter for them. setData
 * stores two copies of the data, values and filtered, creates a fresh filter bound to this
 * adapter, and refills the base adapter, which getView reads through getItem. getFilter creates a
 * filter only when setData has not already made one.
 */
package com.welralin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.welralin.R;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.filters.QuestionsFilter;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;

import java.util.ArrayList;
import java.util.List;

public class QuestionsArrayAdapter extends ArrayAdapter<QuestionsModel>
        implements Filterable {

    private final LayoutInflater mInflater;
    private DebugOutput debugOutput = new DebugOutput();
    private ArrayList<QuestionsModel> values;
    private ArrayList<QuestionsModel> filtered;
    private Context _context;
    private static final String TAG = QuestionsArrayAdapter.class
            .getSimpleName();

    private QuestionsFilter mFilter;

    public QuestionsArrayAdapter(Context context, int textViewResourceId) {
        super(context, R.layout.question_list_item);

        _context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<QuestionsModel> data) {
        // Null data gives empty lists rather than null, so after any setData call getValues and
        // getFiltered return lists; before the first call both are null.
        this.values = (data != null) ? new ArrayList<QuestionsModel>(data) : new ArrayList<QuestionsModel>();
        this.filtered = new ArrayList<QuestionsModel>(this.values);

        // A new filter is made on every call, so a filter obtained earlier through getFilter is no
        // longer the one this adapter holds.
        mFilter = new QuestionsFilter(this);

        clear();
        if (data != null) {
            for (QuestionsModel item : data)
                add(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.question_list_item,
                    parent, false);

            holder = new ViewHolder();
            holder.number = convertView.findViewById(R.id.number);
            holder.question = convertView.findViewById(R.id.question);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        QuestionsModel q = getItem(position);

        // Logs the question's completed field for every row bound.
        debugOutput.LogDebug(_context, TAG, "question: " + q.completed);

        // Numbering follows list position, not any field of the question: position 0 shows "1."
        // and position 4 shows "5.".
        holder.number.setText((position + 1) + ".");
        holder.question.setText(q.text);

        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Tells the user with a short toast that no questions were found.
     */
    public void setEmpty() {
        Toast.makeText(_context, R.string.no_questions_found, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new QuestionsFilter(this);
        }
        return mFilter;
    }

    public ArrayList<QuestionsModel> getValues() {
        return values;
    }

    public ArrayList<QuestionsModel> getFiltered() {
        return filtered;
    }

    public class ViewHolder {
        public TextView number;
        public TextView question;
    }
}
