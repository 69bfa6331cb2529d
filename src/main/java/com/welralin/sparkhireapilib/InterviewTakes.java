/*
 * Tells the server that a new take of one interview question has started, by sending a PUT with
 * the body {"new_take":true} to that question's URL under the interview. incrementTakes loads the
 * developer preferences and starts an IncrementTakes AsyncTask. The task stores its arguments in
 * this instance's fields, sends the request in the background and hands the result to
 * onPostExecute on the UI thread. Only failure paths call delegate, through
 * setInterviewTakesFailed(null); a successful body is just logged by parseResults.
 */
package com.welralin.sparkhireapilib;

import android.content.Context;
import android.os.AsyncTask;

import com.welralin.sparkhireapilib.interfaces.IInterviewTakes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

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

public class InterviewTakes extends ApiBase {

    private static final String TAG = InterviewTakes.class.getSimpleName();

    private String API_QUESTIONS_URL;

    /**
     * Two placeholders filled in turn by doInBackground; e.g. interview a1 and question q2 give
     * API_URL + API_VERSION + "interviews/a1/questions/q2".
     */
    private String API_CALL_TYPE = "interviews/",
            API_CALL_VARS = "{interview_uuid}/questions/{question_uuid}";

    /**
     * Called only on failure paths, on the UI thread, without a null check.
     */
    public IInterviewTakes delegate = null;

    //context
    private Context _context;

    //vars
    private String _interviewUuid, _questionUuid, _authKey;

    /**
     * Returns at once; the request runs later on the AsyncTask.
     */
    public void incrementTakes(Context context, String interviewUuid, String questionUuid, String authKey) {
        loadDevPrefs(context);
        new IncrementTakes(context, interviewUuid, questionUuid, authKey).execute();
    }


    /**
     * Only logs the text; no delegate method is called here, and an exception message passed on
     * from doInBackground is logged the same way as a response body.
     */
    private void parseResults(String json) {
        try {
            debugOutput.LogDebug(_context, TAG, json);

        } catch (Exception e) {
            delegate.setInterviewTakesFailed(null);
        }//catch
    }// PARSE RESULTS


    private class IncrementTakes extends AsyncTask<Void, Void, String> {

        /**
         * Writes to the outer fields, so doInBackground sees the values of the most recently
         * constructed task on this instance.
         */
        public IncrementTakes(Context context, String interviewUuid, String questionUuid, String authKey) {
            _context = context;
            _interviewUuid = interviewUuid;
            _questionUuid = questionUuid;
            _authKey = authKey;
        }

        /**
         * Reads up to 4096 bytes per call until read returns -1 or 0, then decodes the whole
         * buffer as UTF-8 at once, so characters split across reads stay intact.
         */
        protected String getContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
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
        }// getContentFromEntity

        @Override
        protected String doInBackground(Void... arg0) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpContext httpContext = new BasicHttpContext();
            HttpPut httpPut;
            HttpResponse response;
            StringEntity stringEntity = null;
            String responseString = "", tempString;

            new UserAgentSetup().addCustomAgentHeaderToHttpClient(httpclient);
            API_QUESTIONS_URL = API_URL + API_VERSION + API_CALL_TYPE + API_CALL_VARS;
            // Each replace swaps its placeholder for the raw UUID, without URL encoding.
            tempString = API_QUESTIONS_URL.replace("{interview_uuid}", _interviewUuid);
            tempString = tempString.replace("{question_uuid}", _questionUuid);
            debugOutput.LogDebug(_context, TAG, tempString);

            httpPut = new HttpPut(tempString);
            try {
                // The body is a fixed literal; it does not depend on any argument.
                stringEntity = new StringEntity("{\"new_take\":true}");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }//CATCH
            stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));

            httpPut.setHeader("Accept", "application/json");
            httpPut.setHeader("Content-type", "application/json");
            httpPut.setEntity(stringEntity);

            try {
                // Basic authentication with the key as user name and an empty password; false
                // selects the normal rather than the proxy header.
                httpPut.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(_authKey, ""), "UTF-8", false));
                response = httpclient.execute(httpPut, httpContext);
                // Whatever body the server returns is passed on, whatever its status code.
                responseString = getContentFromEntity(response.getEntity());
            } catch (Exception e) {
                // On an exception the result is its message, which onPostExecute checks for the
                // host-resolution text; a null message gives a null result and the failure
                // callback.
                responseString = e.getLocalizedMessage();
            }// CATCH
            return (responseString);
        }// DO IN BACK GROUND

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }// ON PRE EXECUTE

        @Override
        protected void onPostExecute(String result) {
            // Only a null result or one containing "Unable to resolve host" triggers the failure
            // callback; every other text goes to parseResults.
            if (result != null) {
                if (!result.contains("Unable to resolve host"))
                    parseResults(result);
                else
                    delegate.setInterviewTakesFailed(null);
            }//IF
            else
                delegate.setInterviewTakesFailed(null);
        }//Post Execute
    }//IncrementTakes
}//InterviewTakes
