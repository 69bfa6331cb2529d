/*
 * Marks one interview as accepted on the server by sending a PUT whose JSON body sets status to
 * "accepted", at the interviews endpoint for the given interview UUID. setStatus loads the
 * developer preferences and then starts a SetStatus AsyncTask. That task's constructor copies the
 * context, key and UUID into this instance's fields. doInBackground builds the URL and sends the
 * request off the UI thread, and onPostExecute routes the outcome to delegate. A success reaches
 * delegate.setInterviewStatusComplete through parseResults, and each failure path ends in
 * delegate.setInterviewStatusError.
 */
package com.welralin.sparkhireapilib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welralin.sparkhireapilib.interfaces.IInterviewStatus;
import com.welralin.sparkhireapilib.models.interviews.InterviewsModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class InterviewStatus extends ApiBase implements IInterviewStatus {

    private static final String TAG = InterviewStatus.class.getSimpleName();

    /**
     * Receives every outcome on the UI thread, and is called without a null check, so it must be
     * assigned before setStatus.
     */
    public IInterviewStatus delegate = null;

    /**
     * Rebuilt in doInBackground on every request, before the placeholder in it is replaced.
     */
    private String API_SETSTATUS_URL;

    /**
     * Joined into a path ending in the literal placeholder {interview_uuid}, which doInBackground
     * replaces with the UUID; e.g. a UUID of abc gives API_URL + API_VERSION + "interviews/abc".
     */
    private String API_CALL_TYPE = "interviews/",
            API_CALL_VARS = "{interview_uuid}";

    /**
     * Empty interface implementations; this class reports through delegate instead of these.
     */
    public void setInterviewStatusComplete() {
    }

    public void setInterviewStatusError() {
    }

    public InterviewsModel interviewsModel;
    public ArrayList<InterviewsModel> arrayListInterviewsModel;
    private Context _context;

    private String _authKey, _interviewUuid;

    /**
     * Returns at once and the result arrives later via delegate; loadDevPrefs runs on the calling
     * thread before the task starts.
     */
    public void setStatus(Context context, String authKey, String interviewUuid) {
        loadDevPrefs(context);
        new SetStatus(context, authKey, interviewUuid).execute();
    }

    /**
     * The response body is not read: reaching here with a non-null body that lacks the
     * host-resolution text counts as success. If the log call or the complete callback throws, the
     * error callback is called instead.
     */
    private void parseResults(String json) {
        try {
            debugOutput.LogDebug(_context, TAG, "getInterviewStatusComplete");
            delegate.setInterviewStatusComplete();
        } catch (Exception e) {
            delegate.setInterviewStatusError();
        }//catch
    }// PARSE RESULTS


    private class SetStatus extends AsyncTask<Void, Void, String> {

        /**
         * Stores its arguments in the outer instance's fields rather than its own, so a later task
         * on the same instance overwrites what an earlier one reads.
         */
        public SetStatus(Context context, String authKey, String interviewUuid) {
            _context = context;
            _authKey = authKey;
            _interviewUuid = interviewUuid;
        }


        /**
         * Reads the stream in chunks of up to 4096 bytes until read returns -1 or 0, and decodes
         * all bytes as UTF-8 only at the end, so a multi-byte character split across two chunks
         * still decodes correctly; e.g. a 9000-byte body might arrive as 4096, 4096 and 808 bytes.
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
            HttpClient httpclient = new DefaultHttpClient();
            HttpContext httpContext = new BasicHttpContext();
            HttpResponse response;
            HttpPut httpPut;
            StringEntity stringEntity;
            String responseString, tempString;

            new UserAgentSetup().addCustomAgentHeaderToHttpClient(httpclient);
            API_SETSTATUS_URL = API_URL + API_VERSION + API_CALL_TYPE
                    + API_CALL_VARS;
            // String.replace swaps the placeholder for the raw UUID, without URL encoding.
            tempString = API_SETSTATUS_URL.replace("{interview_uuid}", _interviewUuid);
            debugOutput.LogDebug(_context, TAG, tempString);
            httpPut = new HttpPut(tempString);

            try {
                // Basic authentication with the auth key as user name and an empty password; the
                // final false selects the normal Authorization header rather than the proxy one.
                httpPut.addHeader(
                        BasicScheme.authenticate(
                                new UsernamePasswordCredentials(_authKey, ""),
                                "UTF-8", false));
                // Gson serializes this one-entry map to {"status":"accepted"}, the only status
                // this class sends.
                Map<String, String> map = new HashMap<String, String>();
                map.put("status", "accepted");

                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(map, Map.class);

                stringEntity = new StringEntity(json);
                stringEntity.setContentType(new BasicHeader("Content-Type",
                        "application/json"));
                httpPut.setEntity(stringEntity);
                httpPut.setHeader("Accept", "application/json");
                httpPut.setHeader("Content-type", "application/json");
                response = httpclient.execute(httpPut, httpContext);
                // Called before the body is read; anything it or the read throws lands in the
                // catch below, which turns it into a null result.
                failUnlessSuccessful(response);
                responseString = getContentFromEntity(response.getEntity());
            } catch (Exception e) {
                debugOutput.LogDebug(_context, TAG, e.getLocalizedMessage());
                // Reported once, by onPostExecute on the UI thread.
                responseString = null;
            }//CATCH
            return (responseString);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }//OnPreExecute

        @Override
        protected void onPostExecute(String result) {
            // A null result means doInBackground caught an exception; a body containing "Unable to
            // resolve host" is also reported as an error instead of success.
            if (result != null) {
                if (!result.contains("Unable to resolve host"))
                    parseResults(result);
                else
                    delegate.setInterviewStatusError();
            }//if
            else
                delegate.setInterviewStatusError();
        }
    }
}
