/*
 * Filters the interview list of an InterviewsArrayAdapter by type and status, and pushes the
 * result back into that adapter. performFiltering runs off the UI thread and reads a status or
 * type keyword from the constraint. It keeps that keyword in fields that persist between calls and
 * keeps the models that match every remembered keyword. publishResults runs on the UI thread and
 * clears the adapter, then either refills it from the result or marks it empty.
 */
package com.welralin.filters;

import android.widget.Filter;

import com.welralin.adapters.InterviewsArrayAdapter;
import com.welralin.sparkhireapilib.models.interviews.InterviewsModel;

import java.util.ArrayList;
import java.util.List;

public class InterviewsFilter extends Filter {
	private ArrayList<InterviewsModel> filtered;
	private ArrayList<InterviewsModel> values;
	private InterviewsArrayAdapter mAdapter;
	private String _savedConstraintStatus;
	private String _savedConstraintType;
	
	public InterviewsFilter(InterviewsArrayAdapter adapter) {
		mAdapter = adapter;
		// The source list is read once here, and every filtering pass builds from this list.
		values = mAdapter.getValues();
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
	    FilterResults results = new FilterResults();
	    InterviewsModel model;

	    /** get not null string representation of constraint thats provided */
	    String constraintStr = (constraint != null) ? constraint.toString() : null;

	    /** If there is a constraint to filter by, then lets do it */
	    if (constraintStr != null && constraintStr.length() > 0) {
	        List<InterviewsModel> filterList = new ArrayList<InterviewsModel>(values);
	        List<InterviewsModel> nlist = new ArrayList<InterviewsModel>();
	        int count = filterList.size();

	        // The saved keywords are updated inside the loop, so with no values they stay as they
	        // were.
	        for (int i = 0; i < count; i++) {
	        	model = filterList.get(i);
	        	// remember status constraint; "both" clears it
	            if (constraint.toString().equalsIgnoreCase("accepted") ||
	                constraint.toString().equalsIgnoreCase("completed") ||
	                constraint.toString().equalsIgnoreCase("scheduled") ||
	                constraint.toString().equalsIgnoreCase("requested") ||
	                constraint.toString().equalsIgnoreCase("canceled") ||
	                constraint.toString().equalsIgnoreCase("expired")) {
	            	_savedConstraintStatus = constraint.toString();
	            } else if (constraint.toString().equalsIgnoreCase("both") ) {
	            	_savedConstraintStatus = null;
	            }
	            
	            // A type keyword replaces the saved type, and nothing in this class clears it
	            // again.
	            if (constraint.toString().equalsIgnoreCase("one_way") || constraint.toString().equalsIgnoreCase("live")) {
	    	    	_savedConstraintType = constraint.toString();
	    	    	
	    	    }
	            
	            // Matching uses a case-sensitive contains on the saved string as it was given.
	            // With "live" and "completed" saved, a model is kept only if its type and status
	            // contain those words. An unknown keyword filters by whatever is already saved, or
	            // keeps every model if nothing is saved.
	            if ((_savedConstraintType != null && !_savedConstraintType.isEmpty()) && (_savedConstraintStatus != null && !_savedConstraintStatus.isEmpty())) {
	    	    	if (model.type.contains(_savedConstraintType) && model.status.contains(_savedConstraintStatus)) {
	    	    		nlist.add(model);
	    	    	}
	    	    } else if (_savedConstraintType != null && !_savedConstraintType.isEmpty()) {
	    	    	if (model.type.contains(_savedConstraintType)) {
	    	    		nlist.add(model);
	    	    	}
	    	    }else if (_savedConstraintStatus != null && !_savedConstraintStatus.isEmpty()) {
	    	    	if (model.status.contains(_savedConstraintStatus)) {
	    	    		nlist.add(model);
	    	    	}
	    	    } else {
	    	    	nlist.add(model);
	    	    }
	        }
	        results.values = nlist;
	        results.count = nlist.size();
	    } else {
	    	// A null or empty constraint returns the full list and leaves the saved keywords
	    	// untouched.
	    	results.values = values;
	        results.count = values.size();
	    }
	    return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
	    if (results.values != null) {
	        filtered = (ArrayList<InterviewsModel>) results.values;
	        mAdapter.notifyDataSetChanged();
	        mAdapter.clear();
	        
	        int count = filtered.size();
	        
	        // An empty result leaves the adapter cleared and switches it to its empty state.
	        if(count==0){
	        	mAdapter.clear();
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
}
