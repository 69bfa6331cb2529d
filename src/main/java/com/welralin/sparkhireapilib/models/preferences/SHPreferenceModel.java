/*
 * Holds ten boolean settings, such as HD video and wifi-only uploads; as primitives, each starts
 * false and can never be null.
 */
package com.welralin.sparkhireapilib.models.preferences;

public class SHPreferenceModel {

	public boolean completes_one_way_interview;
	public boolean hd_mobile_videos;
	public boolean one_day_before_job_post_expires;
	public boolean hd_web_videos;
	public boolean wifi_only_uploads;
	public boolean accepts_one_way_interview;
	public boolean accepts_live_interview;
	public boolean user_publishes_job_post;
	public boolean accepts_open_interview_interview;
	public boolean i_publish_job_post;
}
