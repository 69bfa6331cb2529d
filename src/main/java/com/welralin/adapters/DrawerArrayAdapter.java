/*
 * Builds the rows of a navigation drawer from a fixed array of menu labels, each row pairing a
 * text label with an icon. The constructor keeps the same array it gives the base ArrayAdapter,
 * and getView reads labels straight from that array by position rather than through getItem. Rows
 * are inflated once and then recycled, with a ViewHolder kept in the view's tag so later calls
 * skip the child lookups. The icon is chosen by comparing the label, ignoring case, with a fixed
 * set of menu names.
 */
package com.welralin.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralin.R;

public class DrawerArrayAdapter extends ArrayAdapter<String> {

    /**
     * Obtained once from the context's system service so every getView call can inflate rows
     * without looking it up again.
     */
    private final LayoutInflater mInflater;
    private String[] _menuItems;
    private Context _context;

    /**
     * The order of menuItems is the row order, because getView indexes the array directly by
     * position.
     */
    public DrawerArrayAdapter(Context context, int textViewResourceId,
                              String[] menuItems) {
        super(context, textViewResourceId, menuItems);

        _menuItems = menuItems;
        _context = context;

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The API level, read once per call, picks between the two background setters below.
        final int sdk = android.os.Build.VERSION.SDK_INT;

        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are cached in a holder; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drawer_list_item,
                    parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.drawer_item_icon);
            holder.label = (TextView) convertView
                    .findViewById(R.id.drawer_item_label);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each check compares the whole label ignoring case, so "interviews" matches but
        // "Interview" does not; a label that matches no check leaves the recycled row's icon as it
        // was.
        if (_menuItems[position].equalsIgnoreCase("Interviews")) {
            // setBackground exists only from JELLY_BEAN (API 16), so older devices go through
            // setBackgroundDrawable instead.
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.icon.setBackgroundDrawable(_context.getResources().
                        getDrawable(R.drawable.interviews_white));

            }
            else {
                holder.icon.setBackground(_context.getResources().
                        getDrawable(R.drawable.interviews_white));
            }
        }

        if (_menuItems[position].equalsIgnoreCase("Uploads")) {

            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.icon.setBackgroundDrawable(_context.getResources().
                        getDrawable(R.drawable.upload_white));

            }
            else {
                holder.icon.setBackground(_context.getResources().
                        getDrawable(R.drawable.upload_white));
            }
        }

        if (_menuItems[position].equalsIgnoreCase("In-Person")) {

            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.icon.setBackgroundDrawable(_context.getResources().
                        getDrawable(R.drawable.inperson_white));

            }
            else {
                holder.icon.setBackground(_context.getResources().
                        getDrawable(R.drawable.inperson_white));
            }
        }

        if (_menuItems[position].equalsIgnoreCase("Profile Video")) {

            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.icon.setBackgroundDrawable(_context.getResources().
                        getDrawable(R.drawable.profilevideo_white));

            }
            else {
                holder.icon.setBackground(_context.getResources().
                        getDrawable(R.drawable.profilevideo_white));
            }
        }

        if (_menuItems[position].equalsIgnoreCase("Settings")) {
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.icon.setBackgroundDrawable(_context.getResources().
                        getDrawable(R.drawable.settings_white));

            }
            else {
                holder.icon.setBackground(_context.getResources().
                        getDrawable(R.drawable.settings_white));
            }
        }

        if (_menuItems[position].equalsIgnoreCase("Help")) {
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.icon.setBackgroundDrawable(_context.getResources().
                        getDrawable(R.drawable.help_white));

            }
            else {
                holder.icon.setBackground(_context.getResources().
                        getDrawable(R.drawable.help_white));
            }
        }

        if (_menuItems[position].equalsIgnoreCase("Logout")) {
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.icon.setBackgroundDrawable(_context.getResources().
                        getDrawable(R.drawable.logout_white));

            }
            else {
                holder.icon.setBackground(_context.getResources().
                        getDrawable(R.drawable.logout_white));
            }
        }

        // Runs once for every row drawn or redrawn.
        Log.d("DrawerArrayAdapter", "Position: " + position +
                " Label: " + _menuItems[position]);
        holder.label.setText(_menuItems[position]);

        return convertView;
    }

    /**
     * Holds the child views found at inflation so recycled rows don't repeat findViewById.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView label;
    }
}
