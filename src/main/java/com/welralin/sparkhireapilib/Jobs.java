/*
 * Fetches the user's job list with an authenticated GET, parses the JSON array into JobsModel
 * objects and hands them to delegate, showing a progress dialog while the request runs. getJobs
 * loads the developer preferences and starts a GetJobs AsyncTask, whose constructor stores the
 * context and key in this instance's fields. onPreExecute shows the dialog on the UI thread, and
 * doInBackground fetches the body. onPostExecute dismisses the dialog before passing the text to
 * parseResults or reporting getJobsFailed.
 */
package com.welralin.sparkhireapilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welralin.sparkhireapilib.interfaces.IJobs;
import com.welralin.sparkhireapilib.models.jobs.JobsModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Jobs extends ApiBase implements IJobs {

    private static final String TAG = Interviews.class.getSimpleName();

    /**
     * Empty interface implementations; results go to delegate instead of these.
     */
    public void getJobsCompleteModel(JobsModel jobsModel) {

	}

	public void getJobsCompleteArrayList(ArrayList<JobsModel> arrayListJobsModel) {

	}

	/**
	 * Called on the UI thread for every outcome, without a null check.
	 */
	public IJobs delegate = null;

    public void getJobsFailed(JobsModel jobsModel) {

	 }

    /**
     * Created anew by each task in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    private String
        API_CALL_TYPE                       	=       "jobs";
    /**
     * After a parse, holds the last element of the array; an empty array leaves its earlier value.
     */
    public JobsModel jobsModel;
    public ArrayList<JobsModel> arrayListJobsModel;
    private Context _context;

    private String _authKey;
    /**
     * Returns at once; the context also owns the progress dialog and is cast to Activity in
     * onPreExecute, so it has to be an Activity.
     */
    public void getJobs(Context context, String authKey) {
        loadDevPrefs(context);
        new GetJobs(context, authKey).execute();
    }//GET JOBS

    private void parseResults(String json) {
        try {
            debugOutput.LogDebug(_context, TAG, json);
            Gson gson = new Gson();

            JsonElement element = new JsonParser().parse(json);
            // Anything other than a JSON array, such as an exception message from doInBackground,
            // throws here and ends in getJobsFailed(null).
            JsonArray  simplearray  = element.getAsJsonArray();

            arrayListJobsModel = new ArrayList<JobsModel>();
            for(JsonElement json2 : simplearray) {

                jobsModel            = gson.fromJson(json2,JobsModel.class);
                arrayListJobsModel.add(jobsModel);
            }//FOR LOOP

            debugOutput.LogDebug(_context, TAG, "getInterviewsComplete");
            // The last parsed job goes first, then the full list; both are sent only when every
            // element mapped without error.
            delegate.getJobsCompleteModel(jobsModel);
            delegate.getJobsCompleteArrayList(arrayListJobsModel);
        }//try
        catch (Exception e) {
            delegate.getJobsFailed(null);
        }//catch
    }//parseResults

    private class GetJobs extends AsyncTask<Void, Void, String> {

    	/**
    	 * Writes to the outer fields, so a second task on this instance replaces the context and
    	 * key of the first.
    	 */
    	public GetJobs(Context context, String authKey) {
            _context        =   context;
            _authKey        =   authKey;
        }

        /**
         * Reads up to 4096 bytes per call until read returns -1 or 0, decoding the whole buffer as
         * UTF-8 once at the end.
         */
        protected String getContentFromEntity(HttpEntity entity)
                throws IllegalStateException, IOException {
            InputStream is = entity.getContent();
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            int current = 1;
            while (current > 0) {
                byte[] bytes = new byte[4096];
                current = is.read(bytes);
                if (current > 0) {
                    sb.write(bytes, 0, current);
                }
            }//WHILE
            return sb.toString("UTF-8");
        }//getContentFromEntity

        @Override
        protected String doInBackground(Void... arg0) {
            HttpClient          httpclient      = new DefaultHttpClient();
            HttpGet             httpget;
            HttpContext         httpContext     = new BasicHttpContext();
            HttpResponse        response;
            String              responseString  = "";

            new UserAgentSetup().addCustomAgentHeaderToHttpClient(httpclient);

            // The plain jobs collection URL, with no query parameters.
            httpget     =   new HttpGet(API_URL + API_VERSION + API_CALL_TYPE);
            try {
                // Basic authentication with the key as user name and an empty password; false
                // picks the normal Authorization header.
                httpget.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(_authKey, ""), "UTF-8", false));

                response        = httpclient.execute(httpget, httpContext);
                responseString  = getContentFromEntity(response.getEntity());
            }//try
            catch (Exception e) {
                debugOutput.LogDebug(_context, TAG, e.getLocalizedMessage());
                // The exception message becomes the result so onPostExecute can detect the
                // host-resolution text; a null message becomes a null result.
                responseString  = e.getLocalizedMessage();
            }//CATCH

            return(responseString);
        }//DO IN BACK GROUND

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Text comes from the loading_jobs string resource; setCancelable(false) keeps the
            // back key from closing the dialog.
            progressDialog = new ProgressDialog(_context, AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(_context.getResources().getString(R.string.loading_jobs));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            // Cast because isFinishing exists only on Activity; for a finishing Activity the
            // dialog is never shown, and onPostExecute's isShowing check then skips the dismiss.
            if (_context!= null && !((Activity) _context).isFinishing())
            {
                progressDialog.show();
            }
        }//ON PRE EXECUTE

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first, so delegate runs with no dialog on screen.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null)
            {
                // Only a null result or one containing the host-resolution text goes straight to
                // getJobsFailed; any other text goes to parseResults.
                if (!result.contains("Unable to resolve host"))
                    parseResults(result);
                else
                    delegate.getJobsFailed(null);
            }//IF
            else
                delegate.getJobsFailed(null);
        }//Post Execute
    }//GetJobs
}
