/*
 * Jobseeker profile callbacks: the model on success, plus separate no-argument methods for failure
 * and for no result.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.profilejobseeker.ProfileJobSeekerModel;

public interface IProfileJobSeeker
{
	void getProfileJobseekerComplete(ProfileJobSeekerModel json);
	void getProfileJobseekerFailed();
	void getProfileJobseekerNull();
}
