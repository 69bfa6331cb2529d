/*
 * Loads and changes the user's preference settings on the server. getPreferences starts
 * GetPreferences, whose constructor stores the context and auth key in this object. That task
 * shows a progress dialog, GETs the preferences, then dismisses the dialog and either parses the
 * JSON into SHPreferenceModel for the delegate or reports getPreferencesNull. setPreferences
 * reuses the stored context and key, so it only sends its PUT after getPreferences has been called
 * once. The PUT's reply is not passed on.
 */
package com.welralin.sparkhireapilib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.welralin.sparkhireapilib.interfaces.ISHPreferences;
import com.welralin.sparkhireapilib.models.preferences.SHPreferenceModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class SHPreferences extends ApiBase {

    /**
     * Gets getPreferencesComplete with the parsed model, or getPreferencesNull when the request
     * failed.
     */
    public ISHPreferences delegate = null;

    private String API_CALL_TYPE = "preferences";

    private static final String TAG = Question.class.getSimpleName();

    /**
     * Created in onPreExecute and dismissed in onPostExecute of the same GET task.
     */
    private ProgressDialog progressDialog;

    /**
     * Set only by the GetPreferences constructor; setPreferences refuses to run while it is still
     * null.
     */
    private  String mAuthKey;

    private Context mContext;

    public void getPreferences(Context context, String authKey) {

        loadDevPrefs(context);
        new GetPreferences(context, authKey).execute();
    }

    /**
     * True means the PUT task was started, not that the server accepted it. It returns false when
     * key is null or when getPreferences has never stored a context and auth key.
     */
    public boolean setPreferences(String key, boolean value) {
        if(mContext != null && mAuthKey != null && key != null) {
            new SetPreferences(key, value).execute();
            return true;
        }
        else
            return false;
    }

    private class GetPreferences extends AsyncTask<Void,Void,String> {

        public GetPreferences(Context context, String authKey)
        {
            mContext = context;
            mAuthKey = authKey;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The dialog is always built, but it is shown only while the Activity is not
            // finishing; the cast means the context given to getPreferences is treated as an
            // Activity.
            progressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(mContext.getResources().getString(R.string.loading_preferences));
            progressDialog.setIndeterminate(false);
            // Not cancelable, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            if((mContext!=null)&&!((Activity)mContext).isFinishing())
            {
                progressDialog.show();
            }
        }

        /**
         * Same block-wise read as in the PUT task: 4096 bytes at a time until -1, then one UTF-8
         * decode.
         */
        protected String getContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException
        {
            InputStream in = entity.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n = 1;
            while (n>0) {
                byte[] b = new byte[4096];
                n =  in.read(b);
                if (n>0) out.write(b, 0, n);
            }

            return out.toString("UTF-8");
        }

        @Override
        protected String doInBackground(Void... params) {

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            new UserAgentSetup().addCustomAgentHeaderToHttpClient(httpClient);

            // GET the user's preferences

            String call = API_URL + API_VERSION + API_CALL_TYPE;

            debugOutput.LogDebug(mContext, TAG, call);
            HttpGet httpget = new HttpGet(call);

            try {
                // Basic authentication with the auth key as user name and an empty password.
                httpget.addHeader(BasicScheme.authenticate(
                        new UsernamePasswordCredentials(mAuthKey, ""),
                        "UTF-8", false));

                HttpResponse response = httpClient.execute(httpget, localContext);
                HttpEntity entity = response.getEntity();
                String results = getContentFromEntity(entity);

                return results;

            }catch(Exception e)
            {
                // A failed request has no body: onPostExecute reports it as getPreferencesNull.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String results) {

            // Guarded because the dialog is never shown when the Activity was finishing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A failed request (null) or "Unable to resolve host" text leads to
            // getPreferencesNull.
            if ((results != null) && (!results.contains("Unable to resolve host")))
            {
                parseResults(results);
            }

            else {

                delegate.getPreferencesNull();

            }
        }

    }

    private class SetPreferences extends AsyncTask<Void,Void,String> {

        /**
         * The single preference name and value sent in the PUT body.
         */
        private String mKey;
        private boolean mValue;

        public SetPreferences(String key, boolean value) {
            mKey = key;
            mValue = value;
        }

        protected String getContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException
        {
            InputStream in = entity.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n = 1;
            while (n>0) {
                byte[] b = new byte[4096];
                n =  in.read(b);
                if (n>0) out.write(b, 0, n);
            }

            return out.toString("UTF-8");
        }

        @Override
        protected String doInBackground(Void... params) {

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();

            // PUT a single preference as JSON

            String call = API_URL + API_VERSION + API_CALL_TYPE;

            debugOutput.LogDebug(mContext, TAG, call);
            HttpPut httpput = new HttpPut(call);

            // Example: key "notifications" with value true gives the body {"notifications":true}.
            JSONObject holder = new JSONObject();

            try {
                holder.put(mKey, mValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StringEntity se = null;
            try {
                se = new StringEntity(holder.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The JSON content type is set both on the entity and as a request header.
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));

            httpput.setHeader("Accept", "application/json");
            httpput.setHeader("Content-type", "application/json");


            httpput.setEntity(se);


            try {
                httpput.addHeader(BasicScheme.authenticate(
                        new UsernamePasswordCredentials(mAuthKey, ""),
                        "UTF-8", false));

                HttpResponse response = httpClient.execute(httpput, localContext);
                HttpEntity entity = response.getEntity();
                String results = getContentFromEntity(entity);

                return results;

            }catch(Exception e)
            {
                // The error text is returned, but onPostExecute ignores every result of this task.
                return e.getLocalizedMessage();
            }
        }

        /**
         * Empty on purpose of the shown flow: a preference change reports neither success nor
         * failure to the delegate.
         */
        @Override
        protected void onPostExecute(String results) {
        }

    }

    /**
     * Runs on the UI thread from onPostExecute. The whole body is mapped onto SHPreferenceModel by
     * Gson and handed to getPreferencesComplete.
     */
    private void parseResults(String results) {
        debugOutput.LogDebug(mContext , TAG, results);

        SHPreferenceModel preferenceModel = new GsonBuilder().create().fromJson(results, SHPreferenceModel.class);

        debugOutput.LogDebug(mContext , TAG, "getQuestionsComplete");

        delegate.getPreferencesComplete(preferenceModel);
    }

}
