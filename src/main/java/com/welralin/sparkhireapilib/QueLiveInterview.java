package com.welralin.sparkhireapilib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.welralin.sparkhireapilib.interfaces.IQueLiveInterview;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Wrapper object for communicating with the Queue Live endpoint of the API. Use this to
 * queue an interview as a live interview.
 */
public class QueLiveInterview extends ApiBase implements IQueLiveInterview {

    private static final String TAG = InterviewStatus.class.getSimpleName();
    public IQueLiveInterview delegate = null;
    private String API_CALL_TYPE = "queue_live/";
    private String API_CALL_VARS = "{interview_uuid}";
    private Context _context;
    private String _authKey;
    private String _interviewUuid;
    private String _server;
    private String API_SETSTATUS_URL;

    /**
     * Creates and executes an asynchronous task to queue the passed interview as a live interview
     * @param _context The context of the calling object/function
     * @param _authKey The auth key to use for this call
     * @param _server The server that will handle the queued live interview
     * @param _interviewUuid The identifier for the interview to queue
     */
    public void que(Context _context, String _authKey, String _server, String _interviewUuid) {

        // Reloads the developer preferences before the task builds its URL from API_URL and
        // API_VERSION.
        loadDevPrefs(_context);

        new Que(_context, _authKey, _server, _interviewUuid).execute();
    }

    /**
     * Delegate function handling the result. Triggers setQueLiveInterviewComplete
     * @param result The JSON string representing the results of the call.
     */
    private void parseResults(String result) {
        try {
            // The response body is not examined; reaching this method counts as success.
            debugOutput.LogDebug(_context, TAG, "getQueLiveInterviewComplete");
            // Only an exception thrown by the delegate's own callback leads to
            // setQueLiveInterviewError here.
            delegate.setQueLiveInterviewComplete();
        }
        catch (Exception ex) {
            delegate.setQueLiveInterviewError();
        }
    }

    @Override
    public void setQueLiveInterviewComplete() {

    }

    @Override
    public void setQueLiveInterviewError() {

    }

    /**
     * Asynchronous task to make the actual API call. 
     */
    private class Que extends AsyncTask<Void, Void, String> {

        /**
         * Constructor
         */
        public Que(Context _context, String _authKey, String _server, String _interviewUuid) {
            // The task writes its arguments into the outer fields, so one instance handles one
            // queue request at a time.
            QueLiveInterview.this._context = _context;
            QueLiveInterview.this._authKey = _authKey;
            QueLiveInterview.this._server = _server;
            QueLiveInterview.this._interviewUuid = _interviewUuid;
        }

        /**
         * Function to read the passed HTTP entity and convert to a string.
         * @param httpEntity The entitty to convert
         */
        protected String getContentFromEntity(HttpEntity httpEntity) throws IllegalStateException,
                IOException {
            InputStream in = httpEntity.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Set to 1 only so the loop runs. read() returns -1 at end of stream.
            int n = 1;
            while (n > 0) {
                byte[] b = new byte[4096];
                n = in.read(b);
                // The bytes are collected and decoded once, as UTF-8.
                if (n > 0) out.write(b, 0, n);
            }
            return out.toString("UTF-8");
        }

        /**
         * Main function, run as an asynchronous task. Does the work to do the API call and wait for a response.
         */
        @Override
        protected String doInBackground(Void... params) {
            //connect
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            UserAgentSetup userAgentSetup = new UserAgentSetup();
            userAgentSetup.addCustomAgentHeaderToHttpClient(httpClient);

            // Rebuilt on every call so that changes to the developer preferences take effect.
            API_SETSTATUS_URL = API_URL + API_VERSION + API_CALL_TYPE + API_CALL_VARS;
            // For example, "queue_live/{interview_uuid}" with uuid "abc" becomes "queue_live/abc".
            String url = API_SETSTATUS_URL.replace("{interview_uuid}", _interviewUuid);
            debugOutput.LogDebug(_context, TAG, url);

            HttpPost httpPost = new HttpPost(url);

            try {

                // Add the stored auth key and return the contents of the response from the API.
                httpPost.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(_authKey, ""), "UTF-8", false));

                // Build the request body as JSON and send it as a StringEntity

                Map<String, String> data = new HashMap<String, String>();
                data.put("server", _server);
                // The request body is a single JSON object with a "server" key, for example
                // {"server":"<name>"}.
                String strData = new GsonBuilder().create().toJson(data, Map.class);

                StringEntity se = new StringEntity(strData);
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(httpPost, localContext);
                failUnlessSuccessful(response);
                HttpEntity entity = response.getEntity();
                String responseText = getContentFromEntity(entity);

                return responseText;
            } catch (Exception ex) {
                //Error communicating with remote server
                debugOutput.LogDebug(_context, TAG, ex.getLocalizedMessage());
                // Reported once, by onPostExecute on the UI thread.
                return null;
            }

        }

        /**
         * Runs before API call is made.
         */
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs after API call is made and response is recieved.
         * @param result Result from calling the method above to communicate with the server.
         */
        protected void onPostExecute(String result) {

            // Any non-null result counts as success unless it contains the unresolved-host text.
            // A failed request or an answer other than 2xx arrives as null.
            if (result != null && !result.contains("Unable to resolve host")) {
                // Pass results to delegate
                parseResults(result);
            } else {
                delegate.setQueLiveInterviewError();
            }
        }
    }
}
