/*
 * Supplies a view pager with three interview list pages titled All, One-Way and Live. The
 * constructor builds all three once and gives each ForegroundBackgroundApp.bundle as its
 * arguments. getItem and getPageTitle map positions 0 to 2 onto that list and onto fixed titles,
 * and setPrimaryItem records the page the pager reports as current. removeAll clears the fragment
 * manager.
 */
package com.welralin.fragments;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.welralin.ForegroundBackgroundApp;

import java.util.ArrayList;
import java.util.List;

/**
 * A SectionsPagerAdapter that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * FragmentManager specifically given for use when removing fragments from the pager.
     */
    FragmentManager fragmentManager;

    public List<Fragment> fragmentsArrayList = new ArrayList<Fragment>();
    private Fragment mCurrentFragment;


    public SectionsPagerAdapter(FragmentManager fm) {
        // With this behavior only the current page's fragment is resumed; the others go no further
        // than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragmentManager = fm;

        // Add fragments to the adapater which allows us to create the tabs used
        // for which fragments to view.
        fragmentsArrayList.add(0, new InterviewsAllFragment());
        // Each fragment is fetched back by index to set its arguments; indexes 0 to 2 must match
        // getItem and getPageTitle.
        InterviewsAllFragment allFragment = (InterviewsAllFragment) fragmentsArrayList.get(0);
        allFragment.setArguments(ForegroundBackgroundApp.bundle);

        fragmentsArrayList.add(1, new InterviewsOneWayFragment());
        InterviewsOneWayFragment oneWayFragment = (InterviewsOneWayFragment) fragmentsArrayList.get(1);
        oneWayFragment.setArguments(ForegroundBackgroundApp.bundle);

        fragmentsArrayList.add(2, new InterviewsLiveFragment());
        InterviewsLiveFragment liveFragment = (InterviewsLiveFragment) fragmentsArrayList.get(2);
        liveFragment.setArguments(ForegroundBackgroundApp.bundle);
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Keeps the reference in step with the page the pager shows, for getCurrentFragment; it is
        // null until the pager first calls this.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    public void removeAll(){
        // Removes every fragment the manager holds, not only the three pages, each in its own
        // committed transaction.
        for (Fragment fragment : fragmentManager.getFragments()) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions outside 0 to 2 fall through and return null; getCount keeps the pager inside
        // that range.
        switch (position) {
            case 0:
                fragment = fragmentsArrayList.get(0);
                break;
            case 1:
                fragment = fragmentsArrayList.get(1);
                break;
            case 2:
                fragment = fragmentsArrayList.get(2);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "All";
            case 1:
                return "One-Way";
            case 2:
                return "Live";
        }
        return null;
    }
}
