/*
 * Shows ratings, each row with the rater's avatar, name and a star indicator. setData keeps a copy
 * of the data through setValues and replaces the base adapter's items, and getView reads rows
 * through getItem. Every row reports itself disabled, so the rows are for display rather than
 * selection.
 */
package com.welralin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welralin.R;
import com.welralin.fragments.InterviewsAllFragment;
import com.welralin.sparkhireapilib.models.ratings.RatingsModel;

import java.util.ArrayList;
import java.util.List;

public class RatingsArrayAdapter extends
        ArrayAdapter<RatingsModel> {

    private final LayoutInflater mInflater;
    private ArrayList<RatingsModel> values;
    private Context _context;

    public RatingsArrayAdapter(Context context, int textViewResourceId) {
        super(context, R.layout.rating_list_item);

        set_context(context);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<RatingsModel> data) {
        // Null data leaves the adapter empty and values an empty list rather than null.
        this.setValues((data != null) ? new ArrayList<RatingsModel>(data) : new ArrayList<RatingsModel>());
        clear();
        if (data != null) {
            for (RatingsModel item : data)
                add(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Child views are found only when a row is first inflated, and recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.rating_list_item, parent,
                    false);

            holder = new ViewHolder();
            
            holder.avatar = convertView.findViewById(R.id.avatar);
            holder.name = convertView.findViewById(R.id.name);
            holder.ratingBarIndicator = (RatingBar) convertView
                    .findViewById(R.id.ratingBarIndicator);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        RatingsModel rating = getItem(position);

        String avatar = rating.created_by.avatar;

        // Depends on the static image loader in InterviewsAllFragment being ready before rows are
        // drawn.
        InterviewsAllFragment.imageLoader.displayImage(avatar, holder.avatar);
        holder.name.setText(rating.created_by.name);
        
        // The rating arrives as a string, so "3.5" becomes 3.5f for the bar; a non-numeric value
        // makes parseFloat throw NumberFormatException, and null makes it throw
        // NullPointerException.
        float ratingDisplayed = Float.parseFloat(rating.rating);
        holder.ratingBarIndicator.setRating(ratingDisplayed);

        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returning false for every position, together with areAllItemsEnabled, keeps the rows from
     * being clicked or highlighted.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public ArrayList<RatingsModel> getValues() {
        return values;
    }

    public void setValues(ArrayList<RatingsModel> values) {
        this.values = values;
    }

    public Context get_context() {
        return _context;
    }

    public void set_context(Context _context) {
        this._context = _context;
    }

    public class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public RatingBar ratingBarIndicator;
    }
}
