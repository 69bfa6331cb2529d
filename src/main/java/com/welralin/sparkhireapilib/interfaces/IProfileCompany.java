/*
 * Callback pair that delivers a company profile model or signals that none was returned.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.profilecompany.ProfileCompanyModel;

public interface IProfileCompany
{
	void getProfileCompanyComplete(ProfileCompanyModel json);
	void getProfileCompanyNull();
}
