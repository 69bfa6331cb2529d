/*
 * Binds a list of Upload records to list rows, showing company, question, a status label with its
 * colour and icon, and a video thumbnail for each. getView fills a row, then calls setStatusText
 * and setStatusTextColor, which branch on the same three status strings. For the thumbnail it
 * either decodes a file already recorded for the upload or starts a ThumbnailTask. That task
 * builds the bitmap off the UI thread and records its path through UploadHelper under an id with
 * dashes and letters stripped. It sets the image only if the holder still carries the same upload
 * id, so the holder's uploadUuid links a recycled row to any task still running for it.
 */
package com.welralin.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welralin.R;
import com.welralin.common.video.thumbnail.VideoThumbnail;
import com.welralin.sparkhireapilib.database.UploadHelper;
import com.welralin.sparkhireapilib.models.upload.Upload;

import java.util.ArrayList;
import java.util.List;

public class UploadArrayAdapter extends ArrayAdapter<Upload> {
    private Context _context;
    private int _layoutResourceId;
    /**
     * Holds the same list given to the superclass; getView reads items from it directly, so its
     * positions must match the adapter's positions.
     */
    private List<Upload> _uploadList;
    private final LayoutInflater mInflater;
    private ArrayList<Upload> values;
    /**
     * Read once at construction and compared with JELLY_BEAN (API 16): older devices use
     * setBackgroundDrawable, newer ones setBackground, which first exists in API 16.
     */
    private int sdk = android.os.Build.VERSION.SDK_INT;

    public UploadArrayAdapter(Context context, int layoutResourceId, List<Upload> uploads) {
        super(context, layoutResourceId, uploads);
        this._context = context;
        this._layoutResourceId = layoutResourceId;
        this._uploadList = uploads;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        UploadHolder holder;
        if (null == row) {
            // Inflation casts the context to Activity, so the adapter must be built with an
            // Activity context or the first new row throws ClassCastException.
            LayoutInflater inflater = ((Activity) this._context).getLayoutInflater();
            row = inflater.inflate(_layoutResourceId, parent, false);
            holder = new UploadHolder();
            // Tagging the row with its holder lets a recycled convertView hand the same holder
            // back, and that holder is also the object a pending ThumbnailTask keeps.
            row.setTag(holder);
        } else {
            holder = (UploadHolder) row.getTag();
        }

        holder.uploadContainer = row.findViewById(R.id.list_item_holder);

        holder.avatar = row.findViewById(R.id.avatar);
        holder.companyName = row.findViewById(R.id.company_name);
        holder.questionNumber = row.findViewById(R.id.question_number);
        holder.uploadStatus = row.findViewById(R.id.upload_status);
        holder.uploadStatusImage = row.findViewById(R.id.upload_status_image);
        holder.uploadAnimation = row.findViewById(R.id.upload_animation);

        Upload item = _uploadList.get(position);
        // Setting the uuid before any thumbnail work gives a running ThumbnailTask the value it
        // compares against when it finishes; when a row is recycled for another upload, this
        // overwrites it with the new id.
        holder.uploadUuid = item.getUploadUuid();
        holder.companyName.setText(item.getCompany());
        holder.questionNumber.setText(item.getQuestion());

        // Both helpers match the status case-insensitively against "upload error", "upload
        // complete" and "uploading"; any other status sets nothing, so a recycled row keeps its
        // previous label, colour, icon and background.
        setStatusText(holder, item.getUploadStatus(), item.getQuestion());
        setStatusTextColor(holder, item.getUploadStatus());

        //show thumbnail if available otherwise start thread to generate thumbnail
        if (!item.getUploadThumb().isEmpty()) {

            // The stored thumb value only chooses this branch and must not be null; the file
            // actually read is located from the uuid and the storage directory string.
            VideoThumbnail videoThumbnail = new VideoThumbnail(_context);

            // Read in the bitmap
            String videoThumbnailPath = videoThumbnail.getThumbnailPath(item.getUploadUuid(), _context.getResources().getString(R.string.constant_local_storage_directory));
            // decodeFile returns null when the file is missing or can't be decoded, and the avatar
            // is then shown with no image.
            final Bitmap thumbnail = BitmapFactory.decodeFile(videoThumbnailPath);
            holder.avatar.setImageBitmap(thumbnail);

        } else {
            // Generation runs on a background thread, and the bitmap is set on this holder's
            // avatar when it finishes, if the row still shows this upload.
            getUploadThumbnail(item, holder);
        }


        return row;
    }


    /**
     * The error status gets the error background; the complete and uploading statuses get the
     * normal one, and the complete status also writes the question text again.
     */
    private void setStatusText(UploadHolder holder, String status, String question) {
        if (status.equalsIgnoreCase("upload error")) {
            holder.uploadStatus.setText(_context.getResources().getString(R.string.upload_error));

            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.uploadContainer.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.list_item_background_error));
            } else {
                holder.uploadContainer.setBackground(_context.getResources().getDrawable(R.drawable.list_item_background_error));
            }

        } else if (status.equalsIgnoreCase("upload complete")) {
            holder.uploadStatus.setText(_context.getResources().getString(R.string.upload_complete));

            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.uploadContainer.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.list_item_background));
                holder.questionNumber.setText(question);
            } else {
                holder.uploadContainer.setBackground(_context.getResources().getDrawable(R.drawable.list_item_background));
                holder.questionNumber.setText(question);
            }

        } else if (status.equalsIgnoreCase("uploading")) {
            holder.uploadStatus.setText(_context.getResources().getString(R.string.upload_in_progress));

            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.uploadContainer.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.list_item_background));
            } else {
                holder.uploadContainer.setBackground(_context.getResources().getDrawable(R.drawable.list_item_background));
            }
        }

    }


    /**
     * Pairs each status with a colour and icon: complete is green with the complete icon, error is
     * red with the failed icon, and uploading is blue with the in-progress icon.
     */
    private void setStatusTextColor(UploadHolder holder, String status) {
        if (status.equalsIgnoreCase("upload complete")) {
            holder.uploadStatus.setTextColor(_context.getResources().getColor(R.color.upload_status_text_green));

            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.uploadStatusImage.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.upload_complete_icon));
            } else {
                holder.uploadStatusImage.setBackground(_context.getResources().getDrawable(R.drawable.upload_complete_icon));
            }


        } else if (status.equalsIgnoreCase("upload error")) {
            holder.uploadStatus.setTextColor(_context.getResources().getColor(R.color.upload_status_text_red));
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.uploadStatusImage.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.upload_failed_icon));
            } else {
                holder.uploadStatusImage.setBackground(_context.getResources().getDrawable(R.drawable.upload_failed_icon));
            }

        } else if (status.equalsIgnoreCase("uploading")) {
            holder.uploadStatus.setTextColor(_context.getResources().getColor(R.color.upload_status_text_blue));

            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.uploadStatusImage.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.upload_in_progress_icon));
            } else {
                holder.uploadStatusImage.setBackground(_context.getResources().getDrawable(R.drawable.upload_in_progress_icon));
            }

        }

    }

    /**
     * One holder per inflated row, kept as the row's tag, with uploadUuid recording which upload
     * the row shows now.
     */
    public class UploadHolder {
        LinearLayout uploadContainer;
        ImageView avatar;
        ImageView uploadType;
        TextView uploadStatus;
        ImageView uploadStatusImage;
        TextView companyName;
        TextView questionNumber;
        LinearLayout uploadAnimation;
        String uploadUuid;
    }

    /**
     * uploadId and holder must be set before execute(), since doInBackground reads the id and
     * onPostExecute reads the holder; any arguments passed to execute are ignored.
     */
    private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        private VideoThumbnail videoThumbnail;
        public UploadHolder holder;
        public String uploadId;

        public ThumbnailTask() {
            videoThumbnail = new VideoThumbnail(_context);
        }

        @Override
        protected  Bitmap doInBackground(String... args) {
            // Runs on a background thread; after generating the bitmap it records a path computed
            // the same way as the decode branch in getView, then returns the bitmap for
            // onPostExecute on the UI thread.
            final Bitmap thumbnail = videoThumbnail.generateThumbnail(uploadId, _context.getResources().getString(R.string.constant_local_storage_directory));
            saveThumbnail(videoThumbnail.getThumbnailPath(uploadId, _context.getResources().getString(R.string.constant_local_storage_directory)), uploadId);
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // A row recycled for another upload meanwhile keeps that upload's image.
            if (uploadId.equals(holder.uploadUuid)) {
                holder.avatar.setImageBitmap(result);
            }
        }
    }

    /**
     * Example: "a1b2-c3d4" becomes "a1b2c3d4" after the dash step and "1234" after the letter
     * step; only ASCII letters are removed, and the result is the key saveThumbnail passes to
     * UploadHelper.
     */
    private String getCleanUploadId(String videoId) {
        String regex = "[a-zA-Z]";
        //remove the dashes and any alpha characters from the id
        String cleanId = videoId.replace("-", "");
        cleanId = cleanId.replaceAll(regex, "");
        return cleanId;
    }

    /**
     * Called from doInBackground, so the UploadHelper update runs off the UI thread, with a new
     * helper for each save.
     */
    private void saveThumbnail(String path, String uploadId) {
        UploadHelper uploadHelper = new UploadHelper(_context);
        uploadHelper.updateUploadThumb(getCleanUploadId(uploadId), path);
    }

    /**
     * Each call starts a separate task, even if one is already running for the same upload or
     * holder; the uuid check at completion decides which result is shown.
     */
    private void getUploadThumbnail(Upload upload, UploadHolder holder) {
        ThumbnailTask thumbnailTask = new ThumbnailTask();
        thumbnailTask.uploadId = upload.getUploadUuid();
        thumbnailTask.holder = holder;
        thumbnailTask.execute();

    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * Returns null until setValues is called; no other code in this class reads or writes values.
     */
    public ArrayList<Upload> getValues() {
        return values;
    }

    public void setValues(ArrayList<Upload> values) {
        this.values = values;
    }

}
