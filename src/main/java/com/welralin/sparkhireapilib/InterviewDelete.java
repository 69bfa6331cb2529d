/*
 * Deletes an interview. deleteInterview loads the API settings and starts a background DELETE to
 * the interviews endpoint for the given uuid, sending the auth key as the Basic username with an
 * empty password. The task's constructor copies its arguments into this object's fields, which
 * doInBackground reads. The reply text, or an exception's message, is passed to onPostExecute. The
 * class also implements IInterviewDelete itself, with empty methods.
 */
package com.welralin.sparkhireapilib;

import android.content.Context;
import android.os.AsyncTask;

import com.welralin.sparkhireapilib.interfaces.IInterviewDelete;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class InterviewDelete extends ApiBase implements IInterviewDelete {

    private static final String TAG = Question.class.getSimpleName();

    private String API_CALL_TYPE = "interviews/";
    /**
     * A URL template whose placeholder is swapped for the interview uuid when the request is
     * built.
     */
    private String API_CALL_VARS = "{interview_uuid}";
    /**
     * Rebuilt on each run in doInBackground from the current API settings.
     */
    private String API_INTERVIEWS_URL; // Default place for populating URL

    private String _authKey;
    private String _interviewUuid;
    private Context _context;

    public IInterviewDelete delegate = null;

    /**
     * loadDevPrefs must run before the task starts, since doInBackground reads API_URL and
     * API_VERSION.
     */
    public void deleteInterview(Context context, String authKey, String interviewUuid){

        loadDevPrefs(context);

        new DeleteInterview(context, authKey, interviewUuid).execute();
    }

    private class DeleteInterview extends AsyncTask<Void, Void, String> {

        public DeleteInterview(Context context, String authKey, String interviewUuid)
        {
            _context = context;
            _authKey = authKey;
            _interviewUuid = interviewUuid;

        }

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

            // ** UserAgent
            UserAgentSetup userAgentSetup = new UserAgentSetup();
            userAgentSetup.addCustomAgentHeaderToHttpClient(client);

            HttpContext localContext = new BasicHttpContext();

            API_INTERVIEWS_URL = API_URL+API_VERSION+API_CALL_TYPE+API_CALL_VARS;
            // For uuid abc, ".../interviews/{interview_uuid}" becomes ".../interviews/abc". A null
            // uuid makes replace throw NullPointerException, and this step is outside the try, so
            // the exception is not caught here.
            String deleteUrl = API_INTERVIEWS_URL.replace("{interview_uuid}", _interviewUuid);

            debugOutput.LogDebug(_context, TAG, deleteUrl);

            HttpDelete delete = new HttpDelete(deleteUrl);

            try {

                // Plain Auth
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(_authKey, "");
                // The Authorization header is built up front from the key and an empty password,
                // so no 401 challenge round is needed.
                Header authHeader = BasicScheme.authenticate(creds, "UTF-8", false);
                delete.addHeader(authHeader);

                HttpResponse response = client.execute(delete, localContext);
                HttpEntity entity = response.getEntity();
                String text = getContentFromEntity(entity);

                return text;

            } catch (Exception e) {
                // A failure returns the exception's message in place of a reply body.
                return e.getLocalizedMessage();
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String results) {
        }
    }

    /**
     * These own IInterviewDelete methods are empty, and the task's result is not routed to them.
     */
    @Override
    public void setInterviewDeleteComplete() {


    }

    @Override
    public void setInterviewDeleteError() {

    }
}
