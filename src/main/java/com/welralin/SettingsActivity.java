/*
 * Builds a settings screen from XML preference resources and copies the app's recorded .mp4 files
 * into shared device storage. onCreate reads the user type and auth key from the intent extras and
 * formats the app version. onPostCreate then builds the screen, and onResume follows it. For
 * company users, onResume asks SHPreferences for the stored settings, and the
 * getPreferencesComplete callback wires the HD checkbox to push each change back. The store-media
 * item runs copyVideoFiles. Below Android Q it may first pass through a runtime permission request
 * whose result comes back in onRequestPermissionsResult. Each file goes through
 * saveImageToStorage, which writes through MediaStore on Q and above or into the public Downloads
 * folder below it.
 */
package com.welralin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.welralin.common.broadcasters.BroadcastPreference;
import com.welralin.common.debugger.DebugOutput;
import com.welralin.sparkhireapilib.SHPreferences;
import com.welralin.sparkhireapilib.interfaces.ISHPreferences;
import com.welralin.sparkhireapilib.models.preferences.SHPreferenceModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.io.FilenameUtils;

/**
 * Implements ISHPreferences so it can receive the result of the preferences fetch started in
 * onResume.
 */
public class SettingsActivity extends PreferenceActivity implements ISHPreferences {

    private static final String TAG = "SettingsActivity";



    /**
     * Stays empty unless the extras carry a value. It is compared against "company_user" in
     * onResume and "job_seeker" when the screen is built.
     */
    private String userType = new String();

    /**
     * Passed to SHPreferences.getPreferences on every resume of a company user.
     */
    private String authKey = new String();
    private int screenSize;

    /**
     * Its delegate is set to this activity before each fetch. The HD checkbox listener also uses
     * it to save changes.
     */
    private SHPreferences mPref = new SHPreferences();

    /**
     * Being false, it leaves isSimplePreferences to depend only on the SDK level and screen size.
     */
    private static final boolean ALWAYS_SIMPLE_PREFS = false;

    /**
     * Matched in onRequestPermissionsResult to route the grant result back to copyVideoFiles.
     */
    private static final int REQUEST_ALL_PERMISSIONS = 0;

    /**
     * Requested only below Android Q, where files are written straight into the public Downloads
     * folder.
     */
    private String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Holds versionName followed by versionCode in parentheses, or "Unknown". It is shown as the
     * summary of the app version item.
     */
    private String applicationVersion;

    private Context mContext;

    /**
     * Kept so the click listener and the dialog listener can pass an Activity to
     * ActivityCompat.requestPermissions.
     */
    private Activity mActivity;

    private DebugOutput debugOutput = new DebugOutput();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context rather than the activity is used for the files directory and
        // debug logging.
        mContext = SettingsActivity.this.getApplicationContext();
        mActivity = SettingsActivity.this;

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            userType = bundle.getString("userType");
            authKey = bundle.getString("authKey");
        }
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            // With versionName "1.0" and versionCode 7 this gives "1.0 (7)".
            applicationVersion = version + " (" + verCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            applicationVersion = "Unknown";
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the checkbox is refreshed from the stored settings whenever the
        // screen returns to the foreground.
        if (userType.equalsIgnoreCase("company_user")) {
            // Set before the call so that getPreferencesComplete or getPreferencesNull reach this
            // instance.
            mPref.delegate = this;
            mPref.getPreferences(SettingsActivity.this, authKey);

        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The up arrow produces android.R.id.home, which onOptionsItemSelected handles by
        // finishing.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        // Built here rather than in onCreate. onPostCreate still runs before onResume, so
        // preference items exist when the fetch result tries to find the HD checkbox.
        setupSimplePreferencesScreen();
    }

    @SuppressWarnings("deprecation")
    private void setupSimplePreferencesScreen() {
        // Each addPreferencesFromResource call appends to the same root screen, so the call order
        // sets the order of items on screen.
        addPreferencesFromResource(R.xml.pref_general);

        BroadcastPreference appVersionPreference =
                (BroadcastPreference) findPreference("app_version_pref");
        if (appVersionPreference != null) {
            appVersionPreference.setSummary(applicationVersion);
        }

        // Job seekers get the upload items. Every other user type, company users included, gets
        // the HD/SD resource instead.
        if (userType.equalsIgnoreCase("job_seeker")) {
            // In the simplified UI, fragments are not used at all and we instead
            // use the older PreferenceActivity APIs.

            // Add 'upload' preferences.
            addPreferencesFromResource(R.xml.pref_upload);
        } else
            addPreferencesFromResource(R.xml.pref_hdsd);

        addPreferencesFromResource(R.xml.pref_store_media);

        BroadcastPreference storeMediaPreference =
                (BroadcastPreference) findPreference("store_media");

        // Below Q, writing to public Downloads needs the storage permission. If it is missing, the
        // copy waits for onRequestPermissionsResult. From Q on, MediaStore inserts need no such
        // permission.
        storeMediaPreference.setOnPreferenceClickListener((p) -> {
            Log.d(TAG, p.getKey() + " clicked!");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (!hasPermissions(mActivity, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(mActivity, PERMISSIONS, REQUEST_ALL_PERMISSIONS);
                } else {
                    copyVideoFiles();
                }
            } else {
                copyVideoFiles();

            }
            // Returning false lets the preference's default click handling continue.
            return false;
        });

        addPreferencesFromResource(R.xml.pref_logs);

    }

    /** {@inheritDoc} */
    @Override
    public boolean onIsMultiPane() {
        // isSimplePreferences is true whenever the screen is not xlarge, so this is true exactly
        // on xlarge screens at HONEYCOMB or later.
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }

    /**
     * Determines whether the simplified settings UI should be shown. This is
     * true if we cannot use fragments on the host device at all, or if the
     * layout is ambiguous.
     */
    private static boolean isSimplePreferences(Context context) {
        return ALWAYS_SIMPLE_PREFS
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || !isXLargeTablet(context);
    }


    /**
     * Determines whether the device has a large screen
     */
    private static boolean isXLargeTablet(Context context) {
        // The masked size values rise from small to xlarge, so >= XLARGE matches only the xlarge
        // bucket.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:

                finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Finishes directly, with the same result as the up arrow.
        finish();
        return;

    }

    @Override
    public void getPreferencesComplete(SHPreferenceModel preferences) {

        // A null model leaves the checkbox at whatever the resource or saved state set.
        if (null != preferences)
        {
            CheckBoxPreference hdToggle =
                    (CheckBoxPreference) findPreference("com.welralin.pref.hd_sd_toggle");
            hdToggle.setChecked(preferences.hd_mobile_videos);
            // CheckBoxPreference toggles itself before calling the click listener, so isChecked
            // here already reads the new value that gets sent.
            hdToggle.setOnPreferenceClickListener(preference -> {

                boolean currValue = ((CheckBoxPreference) preference).isChecked();
                mPref.setPreferences("hd_mobile_videos", currValue);

                return false;
            });
        }
    }

    @Override
    public void getPreferencesNull() {
        Toast.makeText(this, "getPreferencesNull", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_ALL_PERMISSIONS is handled here; other codes go to the superclass.
        switch (requestCode) {
            case REQUEST_ALL_PERMISSIONS:
                // The copy starts only if every requested permission came back granted.
                if (verifyPermissions(grantResults)) {
                    copyVideoFiles();
                } else {
                    Log.d(TAG, "Permissions were NOT granted.");
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle("Error")
                            .setMessage("You have denied access to permissions that are necessary in order for you to use the ExampleCo application. Please adjust permissions in the settings on your device or completely close and re-open the app. If you’re still experiencing difficulty, email support@exampleco.example")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing Ok asks again only if the permission is still
                                    // missing. A user who keeps refusing therefore cycles between
                                    // this dialog and the system prompt.
                                    if (!hasPermissions(mActivity, PERMISSIONS)) {
                                        Log.d(TAG, "Permissions not granted, requesting permission.");
                                        ActivityCompat.requestPermissions(mActivity, PERMISSIONS, REQUEST_ALL_PERMISSIONS);
                                    }
                                }
                            })
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    public void copyVideoFiles()
    {
        // Lists only the top level of the app's internal files directory, not subfolders.
        File directory = new File(mContext.getFilesDir().getAbsolutePath());

        // Populate the list.
        File[] files = directory.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // The match is case-sensitive, so "clip.MP4" is not copied.
                return name.endsWith(".mp4");
            }
        });

        // listFiles returns null when the directory cannot be read. That case and an empty list
        // both end in the "no movie files" toast.
        if (null != files && files.length != 0)
        {
            debugOutput.LogDebug(mContext, "SettingsActivity", "file list");
            for (File f: files) { debugOutput.LogDebug(mContext, TAG, "file: " + f.getAbsolutePath()); }
            debugOutput.LogDebug(mContext, TAG, "Attempting copy");
            int index = 0;
            // -1: nothing new copied, 0: all copied, 1: all failed, 2: mixed results
            int flag = -1;
            int[] statuses = new int[files.length];
            for (File f: files) {
                debugOutput.LogDebug(mContext, TAG, "file: " + f.getAbsolutePath());

                try {
                    // Returns "SUCCESS", "DUPLICATE", "ERROR" or "". The empty string comes only
                    // from the Q+ path, when the insert or the path lookup gives nothing.
                    String status = saveImageToStorage(mContext, f);
                    Log.d(TAG, status);

                    switch (status)
                    {
                        case "SUCCESS":
                            statuses[index] = 0;
                            if (flag == 1 || flag == 2)
                                flag = 2;
                            else
                                flag = 0;
                            break;
                        case "DUPLICATE":
                            statuses[index] = 2;
                            break;
                        case "ERROR":
                            statuses[index] = 1;
                            if (flag == -1)
                                flag = 1;
                            else if (flag == 0)
                                flag = 2;
                            break;
                        default:
                            // Any other status, such as the empty string returned when the
                            // insert yields nothing, skips index++ and leaves flag unchanged.
                            // So statuses holds only recognised results, packed from the start. An
                            // IOException below also skips index++.
                            continue;
                    }
                    index++;

                }
                catch (IOException e) {
                    // Only the pre-Q FileOutputStream creation can throw this out of
                    // saveImageToStorage. Such a file leaves flag as it was, so it does not count
                    // toward the error message.
                    debugOutput.LogDebug(mContext, TAG, e.getMessage());
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    String stackTrace = sw.toString();
                    debugOutput.LogDebug(mContext, TAG, stackTrace);

                    e.printStackTrace();
                }
            }

            String dir = "";
            // The folder name in the message matches where saveImageToStorage writes: Movies
            // through MediaStore on Q and above, Downloads below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                dir = "Videos/Movies";
            else
                dir = "Downloads";

            String messageTitle = "Error";
            String messageBody = "";
            switch (flag)
            {
                case 0:
                    messageBody = "All movie files have been copied to the " + dir
                            + " folder on your device.";
                    messageTitle = "Success";
                    break;
                case 1:
                    messageBody = "There was an issue copying the files to your " + dir + " folder.";
                    break;
                case 2:
                    messageBody = "Some files were copied to your " + dir + " folder and some had" +
                            " an error, please check your " + dir + " folder to see which files copied.";
                    break;
                case -1:
                    messageBody = "All movie files have already been copied to your " + dir + " folder.";
                    messageTitle = "Success";
                    break;
                default:
                    messageTitle = "";
                    break;
            }

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(messageTitle)
                    .setMessage(messageBody)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
            Log.d(TAG, "done, shown?");
        }
        else
        {
            Toast.makeText(this, "There are no movie files to copy", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a status string for copyVideoFiles to count. Both paths treat an existing copy as
     * "DUPLICATE" and remove a partly written copy on failure.
     */
    private String saveImageToStorage(Context context, File videoFile)
            throws IOException {

        String originalDisplayName = FilenameUtils.getName(videoFile.getAbsolutePath());
        String status = "SUCCESS";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri imageCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, originalDisplayName);
            // RELATIVE_PATH places the item under the shared Movies directory.
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            contentValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());

            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(imageCollection, contentValues);


                if (uri != null) {
                    // The DATA column gives the file path MediaStore assigned to the new row,
                    // which is checked for duplicates before any bytes are written.
                    Cursor cursor = resolver.query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {

                        try {
                            String path = cursor.getString(0);
                            // The path is treated as a duplicate if that file is already present,
                            // or if it has both parentheses. Any name containing "(" and ")", such
                            // as "clip (1).mp4", counts as a duplicate. The freshly inserted row
                            // is then deleted.
                            if (new File(path).exists()
                                    || (path.contains("(") && path.contains(")"))) {
                                resolver.delete(uri, null, null);
                                System.out.println("File: " + path + " already exists!");
                                status = "DUPLICATE";

                            }
                            else {
                                // IS_PENDING hides the new item from other apps while its bytes
                                // are written. It is cleared only after a successful write.
                                contentValues.put(MediaStore.Video.Media.IS_PENDING, true);
                                resolver.update(uri, contentValues, null, null);
                                System.out.println("File: " + path + " doesn't exist!");
                                //Write data into the pending file.
                                boolean success = false;
                                // WriteFileToStream closes the stream from openOutputStream
                                // itself, so it is not used again here.
                                if (WriteFileToStream(videoFile, resolver.openOutputStream(uri)))
                                    success = true;
                                if (success) {
                                    contentValues.put(MediaStore.Video.Media.IS_PENDING, false);
                                    resolver.update(uri, contentValues, null, null);
                                } else {
                                    // A failed write removes its pending item, as an exception
                                    // below does.
                                    resolver.delete(uri, null, null);
                                    status = "ERROR";
                                }
                            }
                        } catch (Exception ex) {
                            // Any exception after the insert deletes the row, so no pending entry
                            // stays behind in MediaStore.
                            resolver.delete(uri, null, null);
                            status = "ERROR";
                            debugOutput.LogDebug(mContext, TAG, ex.getMessage());
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            ex.printStackTrace(pw);
                            String stackTrace = sw.toString();
                            debugOutput.LogDebug(mContext, TAG, stackTrace);
                        } finally {
                            // Runs on every outcome of the try. The cursor is non-null here
                            // because of the check above.
                            cursor.close();
                        }
                        return status;
                    }

                }

                // Reached when the insert returns null or the query yields no row. copyVideoFiles
                // treats this as unrecognised and skips it.
                return "";
        }
        else
        {
            // Below Q the file goes straight into public Downloads under its original name, using
            // the permission requested earlier.
            String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            Log.d(TAG,filepath);
            File downloads= new File(filepath,originalDisplayName);
            // Only a non-empty existing file counts as a duplicate. A zero-length file with the
            // same name is overwritten.
            if (downloads.exists() && downloads.length() > 0)
            {
                return "DUPLICATE";
            }
            // Creating the stream can throw, and the IOException propagates to copyVideoFiles
            // rather than becoming "ERROR".
            OutputStream fos = new FileOutputStream(downloads);

            boolean success = false;
            try {
                if (WriteFileToStream(videoFile, fos))
                    success = true;
                if (!success) {
                    // The partial file goes, so a later copy does not take it for a duplicate.
                    downloads.delete();
                    status = "ERROR";
                }
            }
            catch (Exception ex) {
                status = "ERROR";
                debugOutput.LogDebug(mContext, TAG, ex.getMessage());
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                String stackTrace = sw.toString();
                debugOutput.LogDebug(mContext, TAG,stackTrace);
            }

            return status;

        }
    }

    /**
     * Copies the file into out in 1024-byte chunks. It returns false if opening, reading or
     * writing throws. It always closes out, so callers must not write to it afterwards. A failure
     * while closing either stream is only logged and does not change the result.
     */
    private boolean WriteFileToStream(File file, OutputStream out)
    {
        boolean result = true;
        try {
            InputStream fis = new FileInputStream(file);

            try {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file and never 0 for a non-empty buffer, so the loop
                // ends exactly at end of file.
                while ((len = fis.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                try {
                    fis.close();
                } catch (Exception e) {
                    Log.e("Unity", "Exception:", e);
                }
            }
        } catch (Exception e) {
            Log.e("Unity", "Exception:", e);
            result = false;
            debugOutput.LogDebug(mContext, TAG, e.getMessage());
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();
            debugOutput.LogDebug(mContext, TAG,stackTrace);
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                Log.e("Unity", "Exception:", e);
                debugOutput.LogDebug(mContext, TAG, e.getMessage());
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String stackTrace = sw.toString();
                debugOutput.LogDebug(mContext, TAG,stackTrace);
            }

        }
        return result;
    }

    /**
     * Checks every permission and shows one toast for each missing one. It returns true if all are
     * granted, or if context or permissions is null.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        boolean normal = true;
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "permission disabled: [" + permission + "]");
                    normal = false;
                    Toast.makeText(context, "Please allow External Storage permission to continue", Toast.LENGTH_SHORT).show();
                }
            }
        }
        return normal;
    }

    /**
     * An empty result array, as when the request is interrupted, counts as not granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // No fragment name passed in an intent is accepted. The screen is built only from
        // resources in setupSimplePreferencesScreen.
        return false;
    }

}
