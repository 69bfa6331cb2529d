/*
 * Authentication callbacks, each taking an AuthenticationModel: success, failure, jobseeker or
 * company success, a newer version, and a server message.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.auth.AuthenticationModel;

public interface IAuthenticate
{
	void authenticationComplete(AuthenticationModel json);
	void authenticationFailed(AuthenticationModel json);
	void authenticationCompleteJobseeker(AuthenticationModel json);
	void authenticationCompleteCompany(AuthenticationModel json);
	void authenticationNewVersion(AuthenticationModel json);
	void authenticationServerMessage(AuthenticationModel json);
}
