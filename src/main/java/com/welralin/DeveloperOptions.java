/*
 * Lets a developer view and edit the stored API URL, API version, pusher id and write-logs flag,
 * all kept as strings in the default SharedPreferences. onCreate binds the views, then
 * loadDevPrefs fills them from preferences. setupButtons wires three buttons: save the fields,
 * restore resource defaults, or truncate the log file. Save and reset both commit first and then
 * call loadDevPrefs, so the fields show what was just persisted. Only saving closes the screen.
 * The write-logs flag is stored as the text "true" or "false" rather than as a boolean.
 */
package com.welralin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.welralin.common.debugger.DebugOutput;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DeveloperOptions extends BaseActivity {
    private static final String TAG = DeveloperOptions.class.getSimpleName();

    private Button deleteLogsButton;
    private Button saveButton;
    private Button resetButton;

    private EditText apiUrl;
    private EditText apiVersion;
    private EditText pusherId;
    private CheckBox chkWriteDebugLogs;

    /**
     * Used here only by getAndroidSystemInfo, after a save with the write-logs box checked.
     */
    private DebugOutput debugOutput = new DebugOutput();
    /**
     * Holds this activity so the anonymous click listeners can reach the files dir, resources and
     * toasts; it is null until onCreate assigns it.
     */
    private Context context;

    static final String UPDATE_CONSTANTS = "com.welralin.action.UPDATE_CONSTANTS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_options);

        apiUrl = findViewById(R.id.api_urls);
        apiVersion = findViewById(R.id.api_version);
        pusherId = findViewById(R.id.pusher_id);

        chkWriteDebugLogs = findViewById(R.id.chk_write_debug_logs);
        deleteLogsButton = findViewById(R.id.delete_button);
        saveButton = findViewById(R.id.save_button);
        resetButton = findViewById(R.id.reset_button);

        context = this;

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs before the listeners are attached; each load also marks DEV_DEVELOPEROPTIONS as
        // "true", so merely opening this screen sets that flag.
        loadDevPrefs();
        setupButtons();
    }

    /**
     * Uses the SHORT date style with the FULL time style in a fixed US locale, so the stamp does
     * not change with the device language; it is read fresh on every call.
     */
    private static String getDateTimeStamp(){
        Date dateNow = Calendar.getInstance().getTime();
        DateFormat dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.FULL,
                Locale.US);
        return dateFormat.format(dateNow);
    }

    private void setupButtons() {
        deleteLogsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The log lives in the app's internal files dir as welralin.txt.
                    String fileDir = context.getFilesDir().getAbsolutePath();
                    String fileName = "welralin.txt";

                    File file = new File(fileDir, fileName);
                    // Truncation is done by deleting and recreating the file. The &&
                    // short-circuits, so delete is tried only when the file exists; a missing file
                    // or a failed delete goes to the failure toast.
                    if (file.exists() && file.delete()) {
                        file = new File(fileDir, fileName);
                        // If createNewFile returns false, neither toast is shown.
                        if (file.createNewFile()) {
                            Toast.makeText(
                                    context,
                                    context.getResources().getString(R.string.developer_options_delete_logs_success),
                                    Toast.LENGTH_SHORT).show();
                            Log.i("DeveloperOptions", "Truncated log file.");
                        }
                    } else {
                        Toast.makeText(
                                context,
                                context.getResources().getString(R.string.developer_options_delete_logs_fail),
                                Toast.LENGTH_SHORT).show();
                        Log.i("DeveloperOptions", "File doesn't exist");
                    }

                    // Reached on both branches. FileWriter in append mode creates the file if
                    // absent, so even the failure path leaves a file whose last line is the
                    // truncation note.
                    BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
                    // Produces the timestamp, a space, the tag in brackets, a colon, the message
                    // and CRLF. The width of 1 in each specifier pads nothing, because every
                    // argument is longer than one character.
                    String s = String.format("%1s [%2s]:%3s\r\n",
                            getDateTimeStamp(),
                            "DeveloperOptions",
                            "Log truncated");
                    out.write(s);
                    out.close();

                } catch (IOException e) {
                    Log.e("DeveloperOptions", "Unable to log exception to file.");
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeDeveloperOptions();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDeveloperOptions();
            }
        });
    }

    /**
     * Takes user entered preferences and saves them to SharedPreferences
     */
    private void storeDeveloperOptions() {
        // Field text is stored verbatim, so empty fields are saved as empty strings.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

        editor.putString("DEV_APIURL", apiUrl.getText().toString());
        editor.putString("DEV_APIVERSION", apiVersion.getText().toString());
        editor.putString("DEV_PUSHER_ID", pusherId.getText().toString());
        editor.putString("DEV_WRITELOGS", getWriteLogs());
        // commit is synchronous, so the loadDevPrefs call below reads back the values just
        // written.
        editor.commit();

        loadDevPrefs();

        // Matches the value getWriteLogs returns when the box is checked, so system info is logged
        // only when writing logs is enabled.
        if (getWriteLogs() == "true") {
            getAndroidSystemInfo();
        }

        // Closes the screen after every save, whether or not system info was logged.
        finish();
    }

    /**
     * Resets the developer options preferences with their default values from strings.xml
     */
    private void resetDeveloperOptions() {
        // Overwrites all four keys with the string-resource defaults and commits them. Unlike
        // saving, it leaves the screen open so the refreshed fields stay visible.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

        String apiUrl = getApplicationContext().getResources().getString(R.string.constant_default_api_url);
        String pusherId = getApplicationContext().getResources().getString(R.string.constant_default_pusher_id);
        String apiVersion = getApplicationContext().getResources().getString(R.string.constant_default_api_version);
        String debugLogs = getApplicationContext().getResources().getString(R.string.constant_default_write_logs);

        editor.putString("DEV_APIURL", apiUrl);
        editor.putString("DEV_PUSHER_ID", pusherId);
        editor.putString("DEV_APIVERSION", apiVersion);
        editor.putString("DEV_WRITELOGS", debugLogs);
        editor.commit();

        loadDevPrefs();
    }

    /// <summary>
    /// If debug preferences are set, load and set entry text with the values
    /// </summary>
    private void loadDevPrefs() {
        setDevDeveloperOptions();

        // A missing key reads as "", which the checks below treat as not set.
        String DEV_APIURL = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("DEV_APIURL", "");
        String DEV_APIVERSION = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("DEV_APIVERSION", "");
        String DEV_PUSHER_ID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("DEV_PUSHER_ID", "");
        String DEV_WRITELOGS = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("DEV_WRITELOGS", "");

        // Text fields are filled only when both URL and version are non-empty; otherwise the
        // layout's text is kept. The pusher id may be set to "" here.
        if (!DEV_APIURL.isEmpty() && !DEV_APIVERSION.isEmpty()) {
            apiUrl.setText(DEV_APIURL);
            apiVersion.setText(DEV_APIVERSION);
            pusherId.setText(DEV_PUSHER_ID);
        }
        // Applied regardless of the check above; an empty or missing value leaves the box
        // unchecked.
        setWriteLogs(DEV_WRITELOGS);
    }

    /// <summary>
    /// Sets the developer options preference value to "true"
    /// </summary>
    private void setDevDeveloperOptions() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putString("DEV_DEVELOPEROPTIONS", "true");
        editor.commit();
    }

    /**
     * Returns a "true" or "false" string representation of CheckBox isChecked()
     *
     * @return String 'true' or 'false' representation of CheckBox isChecked()
     */
    private String getWriteLogs() {
        // Maps the checkbox state to the two strings the preference stores.
        String result = "";
        if (chkWriteDebugLogs.isChecked()) {
            result = "true";
        } else {
            result = "false";
        }
        return result;
    }

    private void setWriteLogs(String s) {
        // Case-insensitive, so "TRUE" also checks the box; any other text, including "", unchecks
        // it.
        if (s.equalsIgnoreCase("true")) {
            chkWriteDebugLogs.setChecked(true);
        } else {
            chkWriteDebugLogs.setChecked(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar
        getMenuInflater().inflate(R.menu.main_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow just finishes this activity, the same as back, rather than
                // navigating to a parent.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /// <summary>
    /// If DEV is configured to log system information, note hardware/software specs
    /// </summary>
    private void getAndroidSystemInfo() {
        // Reads the Build constants and writes one "NAME: value" debug line each through
        // debugOutput, under a header line.
        int androidBuildVersionInt = Build.VERSION.SDK_INT;
        String BOARD = Build.BOARD;
        String BOOTLOADER = Build.BOOTLOADER;
        String BRAND = Build.BRAND;
        String CPU_ABI = Build.CPU_ABI;
        String CPU_ABI2 = Build.CPU_ABI2;
        String DEVICE = Build.DEVICE;
        String DISPLAY = Build.DISPLAY;
        String FINGERPRINT = Build.FINGERPRINT;
        String HARDWARE = Build.HARDWARE;
        String HOST = Build.HOST;
        String ID = Build.ID;
        String MANUFACTURER = Build.MANUFACTURER;
        String MODEL = Build.MODEL;
        String PRODUCT = Build.PRODUCT;
        String SERIAL = Build.SERIAL;

        debugOutput.LogDebug(context, TAG, "--- SYSTEM INFO ---");
        debugOutput.LogDebug(context, TAG, "androidBuildVersion: " + String.valueOf(androidBuildVersionInt));
        debugOutput.LogDebug(context, TAG, "BOARD: " + BOARD);
        debugOutput.LogDebug(context, TAG, "BOOTLOADER: " + BOOTLOADER);
        debugOutput.LogDebug(context, TAG, "BRAND: " + BRAND);
        debugOutput.LogDebug(context, TAG, "CPU_ABI: " + CPU_ABI);
        debugOutput.LogDebug(context, TAG, "CPU_ABI2: " + CPU_ABI2);
        debugOutput.LogDebug(context, TAG, "DEVICE: " + DEVICE);
        debugOutput.LogDebug(context, TAG, "DISPLAY: " + DISPLAY);
        debugOutput.LogDebug(context, TAG, "FINGERPRINT: " + FINGERPRINT);
        debugOutput.LogDebug(context, TAG, "HARDWARE: " + HARDWARE);
        debugOutput.LogDebug(context, TAG, "HOST: " + HOST);
        debugOutput.LogDebug(context, TAG, "ID: " + ID);
        debugOutput.LogDebug(context, TAG, "MANUFACTURER: " + MANUFACTURER);
        debugOutput.LogDebug(context, TAG, "MODEL: " + MODEL);
        debugOutput.LogDebug(context, TAG, "PRODUCT: " + PRODUCT);
        debugOutput.LogDebug(context, TAG, "SERIAL: " + SERIAL);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super.
        finish();
        return;
    }
}
