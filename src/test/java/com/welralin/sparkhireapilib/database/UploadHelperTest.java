/*
 * Adds four uploads to an UploadHelper built on Robolectric's application context, changes their
 * statuses by numeric id, and checks the order of getAllUploads: failed first, then still
 * uploading, then complete, with the newer upload first among the complete ones.
 */
package com.welralin.sparkhireapilib.database;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.welralin.sparkhireapilib.models.upload.Upload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {

    private static Upload upload(String uuid, String status) {
        // Drops dashes and then letters, so "a-11" gives the id "11", which updateUploadStatus and
        // getUpload then use.
        String id = uuid.replace("-", "").replaceAll("[a-zA-Z]", "");
        return new Upload(uuid, "interview-1", id, null, "Acme", "Question 1", "question", status, "");
    }

    @Test
    public void listsFailedThenUploadingThenCompleteNewestFirst() {
        UploadHelper helper = new UploadHelper(RuntimeEnvironment.getApplication());
        helper.addUpload(upload("a-11", "uploading"));
        helper.addUpload(upload("b-22", "uploading"));
        helper.addUpload(upload("c-33", "uploading"));
        helper.addUpload(upload("d-44", "uploading"));
        helper.updateUploadStatus("11", "complete");
        helper.updateUploadStatus("22", "error");
        helper.updateUploadStatus("44", "complete");
        // c-33 is still expected to read "uploading" below, so this "paused" update must leave its
        // status as it was.
        helper.updateUploadStatus("33", "paused");

        List<Upload> all = helper.getAllUploads();
        assertEquals(4, all.size());
        assertEquals("b-22", all.get(0).getUploadUuid());
        assertEquals("upload error", all.get(0).getUploadStatus());
        assertEquals("c-33", all.get(1).getUploadUuid());
        assertEquals("uploading", all.get(1).getUploadStatus());
        // d-44 was added after a-11, so it comes first among the complete uploads.
        assertEquals("d-44", all.get(2).getUploadUuid());
        assertEquals("a-11", all.get(3).getUploadUuid());
        assertEquals("upload complete", helper.getUpload("11").getUploadStatus());
    }
}
