/*
 * Loads one interview by its uuid over HTTP away from the UI thread and hands the parsed
 * InterviewsModel to delegate. getInterview starts a GetInterview task whose constructor copies
 * the arguments into this object's fields. The task builds the URL, sends an authenticated GET and
 * returns either the body or an exception message. onPostExecute and parseResults route that text,
 * and every failure path ends in getInterviewNull.
 */
package com.welralin.sparkhireapilib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welralin.sparkhireapilib.interfaces.IInterviewSingle;
import com.welralin.sparkhireapilib.models.interviews.InterviewsModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class InterviewSingle extends ApiBase {
    private static final String TAG = Question.class.getSimpleName();

    /**
     * Must be set before the task finishes; it is called with no null check.
     */
    public IInterviewSingle delegate = null;

    /**
     * Set by the GetInterview constructor and read in the background and parse steps, so a later
     * call replaces them.
     */
    private Context _context;
    private String _authKey;
    private String _interviewUuid;

    private String API_INTERVIEW_SINGLE_URL;
    private String API_CALL_TYPE = "interviews/";
    private String API_CALL_VARS = "{interview_uuid}";

    //
    // In via top level
    //
    public void getInterview(Context context, String authKey, String interviewUuid) {
        // Runs before the task starts, so ApiBase values it loads are present when the URL is
        // built.
        loadDevPrefs(context);

        GetInterview getInterview = new GetInterview(context, authKey, interviewUuid);
        getInterview.execute();
    }

    //
    // Primary methods to hit web api
    //
    private class GetInterview extends AsyncTask<Void, Void, String> {

        public GetInterview(Context context, String authKey, String interviewUuid) {
            _context = context;
            _authKey = authKey;

            _interviewUuid = interviewUuid;
        }

        /**
         * Buffers the full body in 4096-byte reads, then decodes it once as UTF-8.
         */
        protected String getContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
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
            UserAgentSetup myUserAgent = new UserAgentSetup();
            myUserAgent.addCustomAgentHeaderToHttpClient(httpClient);


            // For uuid "abc" this gives API_URL + API_VERSION + "interviews/abc".
            API_INTERVIEW_SINGLE_URL = API_URL + API_VERSION + API_CALL_TYPE + API_CALL_VARS;
            String apiRequest = API_INTERVIEW_SINGLE_URL.replace("{interview_uuid}",_interviewUuid);
            debugOutput.LogDebug(_context, TAG, apiRequest);
            HttpGet httpGet = new HttpGet(apiRequest);

            try {
                httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(_authKey, ""), "UTF-8", false));

                //
                // Execute HTTP Get Request
                //
                HttpResponse response = httpClient.execute(httpGet, localContext);
                // Runs before the body is read; if it throws, the catch returns its message
                // instead.
                failUnlessSuccessful(response);
                HttpEntity entity = response.getEntity();

                return(getContentFromEntity(entity));

            } catch (Exception e) {
                return(e.getLocalizedMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Null text or host-resolution text goes straight to getInterviewNull; other text,
            // including exception messages, is parsed.
            if ((result == null)||(result.contains("Unable to resolve host"))) {
                delegate.getInterviewNull();
            } else {
                parseResults(result);
            }
        }

    }

    //
    // Parse results for JSON
    //
    private void parseResults(String result) {
        debugOutput.LogDebug(_context, TAG, result);

        try {
            Gson gson = new GsonBuilder().create();
            // Maps the body as a single JSON object; text that isn't one throws into the catch
            // below.
            InterviewsModel interviewInfo = gson.fromJson(result, InterviewsModel.class);

            debugOutput.LogDebug(_context, TAG, "getInterviewsComplete");
            delegate.getInterviewComplete(interviewInfo);
        } catch (Exception e) {
            debugOutput.LogDebug(_context, TAG, "parseResults exception:" + e.toString());
            // Parse failures use the same null callback as network failures, so the delegate gets
            // one failure signal for both.
            delegate.getInterviewNull();
        }
    }

}
