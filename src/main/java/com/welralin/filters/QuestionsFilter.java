package com.welralin.filters;

import android.widget.Filter;

import com.welralin.adapters.QuestionsArrayAdapter;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter for the questions adapter. It keeps a saved status and type that callers can read and set
 * through the accessors below.
 */
public class QuestionsFilter extends Filter {
	private ArrayList<QuestionsModel> filtered;
	private ArrayList<QuestionsModel> values;
	private QuestionsArrayAdapter mAdapter;
	private String _savedConstraintStatus;
	private String _savedConstraintType;
	
	public QuestionsFilter(QuestionsArrayAdapter adapter) {
		mAdapter = adapter;
		values = mAdapter.getValues();
		// Starts as the adapter's filtered list and is replaced by each published result.
		filtered = mAdapter.getFiltered();
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
	    FilterResults results = new FilterResults();
	    QuestionsModel model;

	    /** get not null string representation of constraint thats provided */
	    String constraintStr = (constraint != null) ? constraint.toString() : null;

	    /** If there is a constraint to filter by, then lets do it */
	    if (constraintStr != null && constraintStr.length() > 0) {
	        List<QuestionsModel> filterList = new ArrayList<QuestionsModel>(values);
	        List<QuestionsModel> nlist = new ArrayList<QuestionsModel>();
	        int count = filterList.size();

	        // "completed" keeps the completed questions; any other constraint returns every question.
	        // With no values the saved status is not updated.
	        for (int i = 0; i < count; i++) {
	        	model = filterList.get(i);
	        	// "completed" and "both" also update the saved status
	            if (constraint.toString().equalsIgnoreCase("completed")) {
	            	set_savedConstraintStatus(constraint.toString());
	            	if (model.completed) {
	            		nlist.add(model);
	            	}
	            } else if (constraint.toString().equalsIgnoreCase("both") ) {
	            	set_savedConstraintStatus(null);
	            	nlist.add(model);
	            } else {
	            	nlist.add(model);
	            }
	        }
	        // An empty list makes publishResults clear the adapter and call setEmpty.
	        results.values = nlist;
	        results.count = nlist.size();
	    } else {
	    	// A null or empty constraint returns the full list and keeps the saved status.
	    	results.values = values;
	        results.count = values.size();
	    }
	    return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
	    if (results.values != null) {
	        filtered = (ArrayList<QuestionsModel>) results.values;
	        mAdapter.notifyDataSetChanged();
	        mAdapter.clear();
	        
	        int count = filtered.size();
	        
	        if(count==0){
	        	mAdapter.setEmpty();
	        }
	        
	        for (int i = 0; i < count; i++) {
	        	mAdapter.add(filtered.get(i));
	        	mAdapter.notifyDataSetInvalidated();
	        }
	    } else {
	        mAdapter.setEmpty();
	    }
	}

	public String get_savedConstraintStatus() {
		return _savedConstraintStatus;
	}

	public void set_savedConstraintStatus(String _savedConstraint) {
		this._savedConstraintStatus = _savedConstraint;
	}

	public String get_savedConstraintType() {
		return _savedConstraintType;
	}

	public void set_savedConstraintType(String _savedConstraintType) {
		this._savedConstraintType = _savedConstraintType;
	}
}
