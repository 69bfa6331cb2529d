/*
 * Mutable bean that describes one upload: its identifiers, its file location, company, question,
 * type, status and thumbnail. The full constructor fills every field except id, which stays 0
 * until setId is called. The getters and setters read and write the fields directly, with no
 * checks, so null and empty values pass through unchanged. toString lists every field for logging.
 */
package com.welralin.sparkhireapilib.models.upload;

public class Upload {

    /**
     * Not set by either constructor, so it is 0 until setId runs.
     */
    private int id;
    private String uploadUuid;
    private String uploadInterviewUuid;
    private String uploadId;
    private String uploadFileLocation;
    private String company;
    private String question;
    private String uploadType;
    private String uploadStatus;
    private String uploadThumb;

    /**
     * Leaves every field null and id at 0, for code that fills the bean through its setters.
     */
    public Upload() {
    }

    /**
     * Takes nine strings in a fixed order; because every argument is a String, swapping two
     * arguments still compiles and silently stores values in the wrong fields.
     */
    public Upload(String upload_uuid, String upload_interview_uuid, String upload_id, String upload_file_Location, String company, String question, String upload_type, String upload_status, String upload_thumb) {
        this.uploadUuid = upload_uuid;
        this.uploadInterviewUuid = upload_interview_uuid;
        this.uploadId = upload_id;
        this.uploadFileLocation = upload_file_Location;
        this.company = company;
        this.question = question;
        this.uploadType = upload_type;
        this.uploadStatus = upload_status;
        this.uploadThumb = upload_thumb;

    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUploadUuid() {
        return uploadUuid;
    }

    public void setUploadUuid(String uploadUuid) {
        this.uploadUuid = uploadUuid;
    }

    public String getUploadInterviewUuid() {
        return uploadInterviewUuid;
    }

    public void setUploadInterviewUuid(String uploadInterviewUuid) {
        this.uploadInterviewUuid = uploadInterviewUuid;
    }

    public String getUploadFileLocation() {
        return uploadFileLocation;
    }

    public void setUploadFileLocation(String uploadFileLocation) {
        this.uploadFileLocation = uploadFileLocation;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * Despite the parameter name, this sets uploadId, not uploadUuid.
     */
    public void setUploadId(String uuid) {
        this.uploadId = uuid;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company_name) {
        this.company = company_name;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String upload_status) {
        this.uploadStatus = upload_status;
    }

    public String getUploadThumb() {
        return uploadThumb;
    }

    public void setUploadThumb(String uploadThumb) {
        this.uploadThumb = uploadThumb;
    }


    /**
     * uploadFileLocation is printed after uploadStatus, not in field order, so log readers should
     * match values by label.
     */
    @Override
    public String toString() {
        return "Upload [id=" + id
                + ", uploadUuid=" + uploadUuid
                + ", uploadInterviewUuid=" + uploadInterviewUuid
                + ", uploadId=" + uploadId
                + ", company=" + company
                + ", question=" + question
                + ", uploadType=" + uploadType
                + ", uploadStatus=" + uploadStatus
                + ", uploadFileLocation=" + uploadFileLocation
                + ", uploadThumb=" + uploadThumb
                + "]";
    }


}
