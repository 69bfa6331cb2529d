/*
 * Job callbacks: a single JobsModel, a list of them, or a failure; there is no separate no-result
 * method.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.jobs.JobsModel;

import java.util.ArrayList;

public interface IJobs
{
	void getJobsCompleteModel(JobsModel json);
	void getJobsCompleteArrayList(ArrayList<JobsModel> arrayList);
	void getJobsFailed(JobsModel json);
}
