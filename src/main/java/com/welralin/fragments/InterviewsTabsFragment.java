/*
 * Hosts a ViewPager of interview tabs with a TabLayout bound to it, and reloads the current tab on
 * request. onViewCreated stores the fragment arguments in a static field on
 * ForegroundBackgroundApp. It then builds a SectionsPagerAdapter on the child fragment manager and
 * wires the pager and tabs together. reloadTab reaches the pager's current fragment through that
 * adapter, so onViewCreated must have run first.
 */
package com.welralin.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welralin.ForegroundBackgroundApp;
import com.welralin.R;

public class InterviewsTabsFragment extends Fragment {
	/**
	 * The adapter that will provide fragments for each of the sections.
	 */
	public SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	public ViewPager mViewPager;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("InterviewTabsFragment onCreateView");
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		// This static field is shared app-wide and is overwritten each time a view of this
		// fragment is created.
		ForegroundBackgroundApp.bundle = getArguments();
			
		Log.v("InterviewTabsFragment","onViewCreated " + this.toString());
		
		// Create the adapter that will return a fragment for each of the
		// sections of the activity.
		FragmentManager fragmentManager = getChildFragmentManager();
		
		// The child fragment manager keeps the page fragments nested inside this fragment.
		mSectionsPagerAdapter = new SectionsPagerAdapter(fragmentManager);

		// Set up the ViewPager with the sections adapter.
		mViewPager = view.findViewById(R.id.container);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// This listener only logs the selected position.
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int position) {
				Log.d("InterviewTabsFragment", "onPageSelected: "+position);
			}

			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override public void onPageScrollStateChanged(int state) {}
		});
		
		TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // setupWithViewPager builds the tabs from the adapter's pages and keeps tab selection and
        // page selection in step.
        tabLayout.setupWithViewPager(mViewPager);
        
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override public void onTabSelected(TabLayout.Tab tab) {}
			@Override public void onTabUnselected(TabLayout.Tab tab) {}
			@Override public void onTabReselected(TabLayout.Tab tab) {}
		});
		
		System.out.println("InterviewTabsFragment end");
	}
	
	// reload tab
	public void reloadTab(int position, String queryString, String whichFilter) {
		// fragment object to reload
    	Fragment targetFragment = mSectionsPagerAdapter.getCurrentFragment();
	 	
	    // can't load null fragment
	    if(targetFragment == null) return;

	    // determine which tab we are working on
	    switch(position) {
	    // all
	    case 0:
	    	// The position picks the cast, not the page: the fragment used is always the adapter's
	    	// current one. Position 0 expects an InterviewsAllFragment, and a page of another type
	    	// throws ClassCastException. Each case sets the query and filter, then starts that
	    	// fragment's interviews call.
	    	InterviewsAllFragment allFragment = (InterviewsAllFragment) targetFragment;
	    	allFragment.interviewQueryLocal = queryString;
	    	allFragment.whichFilter = whichFilter;
	    	allFragment.makeInterviewsApiCall();
	    	break;
	    // one_way
	    case 1:
	    	// Position 1 expects an InterviewsOneWayFragment, and position 2 below expects an
	    	// InterviewsLiveFragment.
	    	InterviewsOneWayFragment oneWayFragment = (InterviewsOneWayFragment) targetFragment;
	    	oneWayFragment.interviewQueryLocal = queryString;
	    	oneWayFragment.whichFilter = whichFilter;
	    	oneWayFragment.makeInterviewsApiCall();
	    	break;
	    // live
	    case 2:
	    	InterviewsLiveFragment liveFragment = (InterviewsLiveFragment) targetFragment;
	    	liveFragment.interviewQueryLocal = queryString;
	    	liveFragment.whichFilter = whichFilter;
	    	liveFragment.makeInterviewsApiCall();
	    	break;
	    // Any other position does nothing.
	    default:
	    	break;
	    }	
	}
}
