/*
 * Shows a form with name and email fields and a spinner of jobs fetched from the API. onCreateView
 * inflates the layout, reads the authKey argument and binds the views. It then registers the
 * fragment as the Jobs delegate and starts the request. onActivityCreated attaches the adapter to
 * the spinner, and getJobsCompleteArrayList hands the returned list to that adapter.
 */
package com.welralin.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.welralin.R;
import com.welralin.adapters.JobsArrayAdapter;
import com.welralin.sparkhireapilib.Jobs;
import com.welralin.sparkhireapilib.interfaces.IJobs;
import com.welralin.sparkhireapilib.models.jobs.JobsModel;

import java.util.ArrayList;

public class InPersonFragment extends Fragment implements IJobs {
	
	private View rootView;
	private Spinner jobsSpinner;
	private JobsArrayAdapter jobsAdapter;
	private Jobs jobs = new Jobs();
	private EditText name;
	private EditText email;
	private Button startInPersonButton;
	
	private String authKey;
	
	private Context context;
	/**
	 * Required empty public constructor
	 */
	public InPersonFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = inflater.getContext();
		
		rootView = inflater.inflate(R.layout.fragment_in_person, container, false);
		
		// getArguments must return a bundle here. Without an authKey entry the key is null, and it
		// is still passed to the jobs request.
		authKey = getArguments().getString("authKey", null);
		
		// Without this call, onCreateOptionsMenu is not invoked and the main_empty menu is not
		// inflated.
		setHasOptionsMenu(true);
		
		this.setName((EditText) rootView.findViewById(R.id.name));
		
		this.setEmail((EditText) rootView.findViewById(R.id.email));
		
		jobsSpinner = rootView.findViewById(R.id.jobs);
		
		startInPersonButton = rootView.findViewById(R.id.startInPersonButton);
		
		setupStartButton();
		
		makeJobsApiCall();
		
		// The adapter is created after the request starts, and both the completion callback and
		// onActivityCreated use it.
		jobsAdapter = new JobsArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item);
		
		return rootView;

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		jobsSpinner.setAdapter(jobsAdapter);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_empty, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	private void makeJobsApiCall() {
		jobs.delegate = this;
    	jobs.getJobs(context, authKey);
	}
	private void setupStartButton() {
		startInPersonButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
			}
        });
	}
	/**
	 * Only this callback fills the spinner; the failure and single-model callbacks below have
	 * empty bodies.
	 */
	@Override public void getJobsCompleteArrayList(ArrayList<JobsModel> jobsArrayList) {
		jobsAdapter.setData(jobsArrayList);
	}
	@Override public void getJobsFailed(JobsModel jobsModel) {}
	@Override public void getJobsCompleteModel(JobsModel jobsModel) {}
	public EditText getName() {
		return name;
	}
	public void setName(EditText name) {
		this.name = name;
	}
	public EditText getEmail() {
		return email;
	}
	public void setEmail(EditText email) {
		this.email = email;
	}
}
