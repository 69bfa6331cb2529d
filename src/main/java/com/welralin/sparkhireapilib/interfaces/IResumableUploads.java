/*
 * Single callback that receives a ResumableUploadFailedResponse for resumable uploads.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.upload.ResumableUploadFailedResponse;

public interface IResumableUploads
{
	void getResumableUploadsResponse(ResumableUploadFailedResponse json);
}
