/*
 * Sends a JSON body by HTTP PUT to one question of an interview, off the main thread, and hands
 * the parsed reply back to the subclass. updateQuestion calls loadDevPrefs, keeps the context for
 * logging and starts an UpdateQuestion task. The task's background step builds the URL and sends
 * the body with basic authentication, returning either the body text or an exception message.
 * onPostExecute then turns that text into a QuestionsModel or null for onQuestionUpdated. A
 * subclass supplies only the body and its reaction.
 */
package com.welralin.sparkhireapilib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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

/**
 * Shared PUT on interviews/{interview_uuid}/questions/{question_uuid} for QuestionCompleted,
 * QuestionSkipped and QuestionStarted. The server answers with the updated question; a body
 * without a uuid (an error such as key_not_found) or no body at all counts as a failure.
 */
abstract class QuestionUpdate extends ApiBase {

    private static final String TAG = QuestionUpdate.class.getSimpleName();
    /**
     * Both placeholders are filled by plain string replacement, so the uuids go into the path as
     * given.
     */
    private String API_CALL_TYPE = "interviews/",
            API_CALL_VARS = "{interview_uuid}/questions/{question_uuid}";

    /**
     * Read by the log calls of the task; each updateQuestion call on the same object replaces it.
     */
    protected Context _context;

    /** Called on the main thread with the updated question, or null when the update failed. */
    protected abstract void onQuestionUpdated(QuestionsModel question);

    protected void updateQuestion(Context context, String authKey, String interviewUuid, String questionUuid, String json) {
        loadDevPrefs(context);
        _context = context;
        new UpdateQuestion(authKey, interviewUuid, questionUuid, json).execute();
    }

    /**
     * Each call gets its own task holding its own key, uuids and body, so overlapping updates do
     * not share these values.
     */
    private class UpdateQuestion extends AsyncTask<Void, Void, String> {
        private final String authKey, interviewUuid, questionUuid, json;

        UpdateQuestion(String authKey, String interviewUuid, String questionUuid, String json) {
            this.authKey = authKey;
            this.interviewUuid = interviewUuid;
            this.questionUuid = questionUuid;
            this.json = json;
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpContext httpContext = new BasicHttpContext();
            new UserAgentSetup().addCustomAgentHeaderToHttpClient(httpclient);
            // With version "v1.0/", interview "a1" and question "q7", the path ends in
            // "v1.0/interviews/a1/questions/q7".
            String url = (API_URL + API_VERSION + API_CALL_TYPE + API_CALL_VARS)
                    .replace("{interview_uuid}", interviewUuid).replace("{question_uuid}", questionUuid);
            debugOutput.LogDebug(_context, TAG, url + " " + json);
            HttpPut httpPut = new HttpPut(url);
            httpPut.setHeader("Accept", "application/json");
            httpPut.setHeader("Content-type", "application/json");
            try {
                StringEntity stringEntity = new StringEntity(json);
                stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPut.setEntity(stringEntity);
                // Basic authentication with the auth key as the user name and an empty password,
                // sent with the request rather than after a challenge.
                httpPut.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(authKey, ""), "UTF-8", false));
                HttpResponse response = httpclient.execute(httpPut, httpContext);
                return getContentFromEntity(response.getEntity());
            } catch (Exception e) {
                // Any failure, including a missing entity, yields the exception's message instead
                // of a body, and onPostExecute tells the two apart only by parsing.
                return e.getLocalizedMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            QuestionsModel question = null;
            // Only a null result or a host-resolution message skips parsing. Any other exception
            // message that is not a JSON object fails in Gson, is caught, and leaves question
            // null.
            if (result != null && !result.contains("Unable to resolve host")) {
                debugOutput.LogDebug(_context, TAG, result);
                try {
                    Gson gson = new GsonBuilder().create();
                    question = gson.fromJson(result, QuestionsModel.class);
                } catch (Exception e) {
                    debugOutput.LogDebug(_context, TAG, "parseResults exception= " + e.toString());
                }
            }
            // onQuestionUpdated is called exactly once per task, on every path, with null for
            // every failure.
            onQuestionUpdated(question != null && question.uuid != null ? question : null);
        }
    }

    /**
     * Reads the whole body in 4096-byte chunks until read reports no bytes, then decodes it all as
     * UTF-8 at once, so a multi-byte character split across two chunks still decodes correctly. n
     * starts at 1 only so the loop is entered. Questions uses it for its GET as well.
     */
    static String getContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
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
}
