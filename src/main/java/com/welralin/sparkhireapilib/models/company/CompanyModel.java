/*
 * Holds a company record, linking the Social, Industry and Location objects of this package with a
 * Video from the jobvideo package.
 */
package com.welralin.sparkhireapilib.models.company;

import com.welralin.sparkhireapilib.models.jobvideo.Video;

public class CompanyModel {
    public String avatar;
    public Social social;
    public String created_at;
    public String updated_at;
    /**
     * Uses the jobvideo Video type, not the introvideo class of the same name.
     */
    public Video video;
    public String horizontal_logo;
    public Industry industry;
    public Location location;
    public String name;
    public String uuid;
    public String summary;
    public String website;
}
