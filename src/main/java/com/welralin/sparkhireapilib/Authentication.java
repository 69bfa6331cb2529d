/*
 * Logs a user in. authenticate reads the API settings and then starts a background task that posts
 * the email and password as a form to the authenticate endpoint; the task returns the raw reply
 * text, or an exception's message on failure. On the UI thread the task closes its progress dialog
 * and hands the text to parseResults. parseResults decodes the text with Gson and picks the
 * delegate callback: server message, new version required, job seeker login, company login, or
 * failure. The task's constructor stores its arguments in this object's fields, which later steps
 * read, and delegate must be set before the reply arrives.
 */
package com.welralin.sparkhireapilib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welralin.sparkhireapilib.interfaces.IAuthenticate;
import com.welralin.sparkhireapilib.models.auth.AuthenticationModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Authentication extends ApiBase {

    private static final String TAG = Authentication.class.getSimpleName();

    private static final String API_POST_EMAIL = "email";
    private static final String API_POST_PASSWORD = "password";

    /**
     * Context of the most recent request; the task constructor writes it, and both the dialog
     * setup and parseResults read it.
     */
    private Context _context;

    private String API_CALL_TYPE = "authenticate";

    /**
     * Credentials of the latest request, copied in by the RunAuthenticate constructor and read in
     * doInBackground.
     */
    private String _authEmail;
    private String _authPassword;

    /**
     * Created in onPreExecute and cleared in onPostExecute once dismissed.
     */
    private ProgressDialog progressDialog;

    public IAuthenticate delegate = null;

    /**
     * loadDevPrefs runs first because doInBackground builds its URL from API_URL and API_VERSION.
     */
    public void authenticate(Context context, String email, String password){

        loadDevPrefs(context);

        new RunAuthenticate(context, email, password).execute();

    }

    private class RunAuthenticate extends AsyncTask<Void, Void, String> {

                public RunAuthenticate(Context context, String email, String password)
                {
                    _context = context;
                    _authEmail = email;
                    _authPassword = password;
                }

                /**
                 * Reads 4096-byte chunks until read returns -1 or 0 and decodes them once, as
                 * UTF-8.
                 */
                protected String getContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
                    InputStream in = entity.getContent();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int n = 1;
                    while (n > 0) {
                        byte[] b = new byte[4096];
                        n = in.read(b);
                        if (n > 0) out.write(b, 0, n);
                    }
                    return out.toString("UTF-8");
                }

                @Override
                protected String doInBackground(Void... params) {
                    HttpClient client = new DefaultHttpClient();
                    HttpContext localContext = new BasicHttpContext();

                    // ** UserAgent
                    UserAgentSetup userAgentSetup = new UserAgentSetup();
                    userAgentSetup.addCustomAgentHeaderToHttpClient(client);

                    // The three parts are joined with no separator, so the stored base and version
                    // must supply any slashes.
                    String URL = API_URL + API_VERSION + API_CALL_TYPE;

                    HttpPost post = new HttpPost(URL);

                    List nameValuePairs = new ArrayList(2);

                    nameValuePairs.add(new BasicNameValuePair(API_POST_EMAIL, _authEmail));
                    nameValuePairs.add(new BasicNameValuePair(API_POST_PASSWORD, _authPassword));

                    try {
                        post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        HttpResponse response = client.execute(post, localContext);
                        HttpEntity entity = response.getEntity();
                        String text = getContentFromEntity(entity);
                        return text;
                    } catch (Exception e) {
                        return e.getLocalizedMessage();
                    }
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new ProgressDialog(_context, 3);
                    progressDialog.setMessage(_context.getResources().getString(R.string.logging_in));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);

                    // The dialog is shown only while the activity is not finishing; the context
                    // must be an Activity, or this cast throws ClassCastException.
                    if(_context != null && !((Activity) _context).isFinishing()) {
                        progressDialog.show();
                    }

                }

                protected void onPostExecute(String results) {

                    //close the dialog
                    if(progressDialog != null && progressDialog.isShowing()) {
                        // Errors from dismiss are ignored, and the field is cleared either way.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            // Nothing
                        } finally {
                            progressDialog = null;
                        }
                    }

                    // A null result or an unresolved-host message means no reply was received, so
                    // the delegate gets authenticationFailed with no model; any other text is
                    // handed to parseResults.
                    if(results == null || results.contains("Unable to resolve host"))
                    {
                        delegate.authenticationFailed(null);
                    }
                    else
                    {
                        parseResults(results);
                    }


                }

    }

    /**
     * The checks run in a fixed order and the first match wins: a non-null message, then a
     * minimum_android the installed version does not meet, then a non-null key; anything else is a
     * failure. Any exception during decoding or dispatch, such as text that is not JSON, ends in
     * authenticationFailed(null).
     */
    private void parseResults(String result)
    {

        try{

            // Use Raw Json data into the model
            Gson gson = new GsonBuilder().create();
            //Feed the JSON server result into the authentication model
            AuthenticationModel authenticationModelResult = gson.fromJson(result, AuthenticationModel.class);
            // A second decode of the same text, used only for the debug lines below.
            AuthenticationModel authenticationModelResultLog = gson.fromJson(result, AuthenticationModel.class);

            debugOutput.LogDebug(_context, TAG, "Code:" + authenticationModelResultLog.code);
            debugOutput.LogDebug(_context,TAG,"Message:" + authenticationModelResultLog.message);
            debugOutput.LogDebug(_context,TAG,"Min version:" + authenticationModelResultLog.minimum_android);
            debugOutput.LogDebug(_context,TAG,"Reason:" + authenticationModelResultLog.reason);

            if(authenticationModelResult.message != null)
            {
                //error, send message
                debugOutput.LogDebug(_context,TAG,"authenticationServerMessage");
                delegate.authenticationServerMessage(authenticationModelResult);
                return;
            }

            // The minimum check runs only when the server sends minimum_android. If the installed
            // version name cannot be read, it stays "Unknown", the check is skipped, and login
            // continues to the key check.
            if(authenticationModelResult.minimum_android != null){

                // DEFAULT to UNKNOWN
                String currentVersion = "Unknown";

                // determine versionName.
                try {
                    PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
                    currentVersion = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                debugOutput.LogDebug(_context,TAG,"currentVersion: " + currentVersion);

                // if not UNKNOWN then compare
                if(!currentVersion.equals("Unknown")) {
                    // compare versions
                    if (!isCurrentVersionGreaterThanMinimumVersion(currentVersion, authenticationModelResult.minimum_android)) {
                        // notify new version available
                        debugOutput.LogDebug(_context, TAG, "authenticationNewVersion");
                        // The server's message is replaced with the formatted new-version text,
                        // filled with the installed version and then the required version, before
                        // the model reaches the delegate.
                        authenticationModelResult.message = String.format(_context.getResources().getString(R.string.new_version_available), currentVersion, authenticationModelResult.minimum_android);
                        delegate.authenticationNewVersion(authenticationModelResult);
                        return;
                    }
                }

            }

            if(authenticationModelResult.key != null)
            {
                // Any type other than job_seeker, ignoring case, is treated as a company login; a
                // null type throws and ends in authenticationFailed(null).
                if (authenticationModelResult.type.equalsIgnoreCase("job_seeker")) {
                    debugOutput.LogDebug(_context, TAG, "authenticationComplete->Jobseeker");
                    delegate.authenticationCompleteJobseeker(authenticationModelResult);
                } else {
                    debugOutput.LogDebug(_context, TAG, "authenticationComplete->Company");
                    delegate.authenticationCompleteCompany(authenticationModelResult);
                }
            }
            else {
                debugOutput.LogDebug(_context,TAG,"authenticationFailed");
                delegate.authenticationFailed(authenticationModelResult);
            }

        }
        catch ( Exception e ) {
            delegate.authenticationFailed(null);
        }

    }

    // Comparing two versions e.g. 1.2.0 and 2
    // If version number1 is "greater than" version number2, then return 1
    // If version number1 is "less than" version number2, then return -1
    // If version number1 is "equal" to version number2, then return 0
    private int higherVersion(String ver1, String ver2) {
        // Parts are compared as integers, not as text. For 1.10 against 1.9, index 0 gives 1 = 1
        // and index 1 gives 10 > 9, so the result is 1. A part that is not a number, such as
        // "2-beta", throws NumberFormatException.
        String[] vals1 = ver1.split("\\.");
        String[] vals2 = ver2.split("\\.");

        // The loop runs to the longer length, so missing trailing parts act as zero: 1.2 against
        // 1.2.0 reaches index 2, finds 0, and returns 0.
        for(int i=0; i<vals1.length || i<vals2.length; i++)
        {
            if(i<vals1.length && i<vals2.length) {
                // Both versions still have this sub-version, compare them
                if(Integer.parseInt(vals1[i])>Integer.parseInt(vals2[i])) {
                    return 1;
                }
                if(Integer.parseInt(vals1[i])<Integer.parseInt(vals2[i])) {
                    return -1;
                }
            } else if(i<vals1.length) {
                // Only ver1 has more sub-versions; any non-zero one makes it higher
                if(Integer.parseInt(vals1[i])!=0) {
                    return 1;
                }
            } else if(i<vals2.length && Integer.parseInt(vals2[i])!=0) {
                // Only ver2 has more sub-versions; any non-zero one makes it higher
                return -1;
            }
        }

        return 0;
    }

    // Returns true if the current Android version is at least the minimum required version in the Authentication
    private boolean isCurrentVersionGreaterThanMinimumVersion(String currentVersion, String minimumVersion)
    {
        int result = higherVersion(currentVersion, minimumVersion);

        // For example, current 2.0 against minimum 2 gives 0, so true; 1.9 against 2 gives -1, so
        // false and the new-version path is taken.
        if(result == 0 || result == 1)
            return true;
        else
            return false;
    }

}
