/*
 * Fetches the comments on one interview question and posts new ones over HTTP, away from the UI
 * thread. getComments and submitComment each start an AsyncTask whose constructor copies its
 * arguments into this object's fields. The task's doInBackground builds the URL from those fields
 * and sends a Basic-authenticated request, returning either the response body or an exception's
 * message as a string. onPostExecute then sends that string either to a null callback or to
 * parseGet/parseSubmit, which map the JSON to CommentModel objects and report through delegate.
 * Because the tasks share these fields, a new call on the same instance replaces values that an
 * earlier unfinished task will still read.
 */
package com.welralin.sparkhireapilib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welralin.sparkhireapilib.interfaces.IInterviewQuestionComments;
import com.welralin.sparkhireapilib.models.comments.CommentModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class InterviewQuestionComments extends ApiBase implements IInterviewQuestionComments {
    private static final String TAG = InterviewQuestionComments.class.getSimpleName();

    /**
     * Receives every outcome. It must be assigned before a task finishes, because onPostExecute
     * and the parse methods call it without a null check.
     */
    public IInterviewQuestionComments delegate = null;

    /**
     * Written by the task constructors and read later by doInBackground and the parse methods, so
     * these fields hold whatever the most recent call passed.
     */
    private Context _context;
    private String _authKey;
    private String _interviewUuid;
    private String _questionUuid;
    private String _comment;

    /**
     * Rebuilt at the start of each doInBackground from ApiBase's API_URL and API_VERSION followed
     * by the templates below.
     */
    private String API_QUESTIONS_URL;
    private String API_CALL_TYPE = "interviews/";
    private String API_CALL_VARS = "{interview_uuid}/questions/";
    private String API_CALL_VARS_TWO = "{question_uuid}/comments";

    //
    // In via top level
    //
    public void getComments(Context context, String authKey, String interviewUuid, String questionUuid) {
        // loadDevPrefs runs on the calling thread before the task starts, so whatever it sets in
        // ApiBase is in place when doInBackground builds the URL.
        loadDevPrefs(context);

        GetComments getComments = new GetComments(context, authKey, interviewUuid, questionUuid);
        // execute returns at once; the outcome arrives later on the UI thread through delegate.
        getComments.execute();
    }

    public void submitComment(Context context, String authKey, String interviewUuid, String questionUuid, String comment) {
        loadDevPrefs(context);

        SubmitComment submitComment = new SubmitComment(context, authKey, interviewUuid, questionUuid, comment);
        submitComment.execute();
    }

    //
    // Primary methods to hit web api
    //
    private class GetComments extends AsyncTask<Void, Void, String> {


        /**
         * Stores the request values in the outer object's fields rather than in the task itself,
         * which is why the URL and parse steps read the outer fields.
         */
        public GetComments(Context context, String authKey, String interviewUuid, String questionUuid) {
            _context = context;
            _authKey = authKey;

            _interviewUuid = interviewUuid;
            _questionUuid = questionUuid;
        }

        /**
         * Collects the whole body in memory using 4096-byte reads until read reports no more
         * bytes, then decodes it once as UTF-8, so a multi-byte character split between two reads
         * still decodes correctly. For example, a 10000-byte body takes reads of 4096, 4096 and
         * 1808 bytes before the end.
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

            // With interview "abc" and question "q1" this gives API_URL + API_VERSION +
            // "interviews/abc/questions/q1/comments". A null uuid makes replace throw a
            // NullPointerException, which happens outside the try block and so never becomes a
            // result string.
            API_QUESTIONS_URL = API_URL + API_VERSION + API_CALL_TYPE + API_CALL_VARS;
            String apiRequest = API_QUESTIONS_URL.replace("{interview_uuid}", _interviewUuid) + API_CALL_VARS_TWO.replace("{question_uuid}", _questionUuid);
            debugOutput.LogDebug(_context, TAG, apiRequest);
            HttpGet httpGet = new HttpGet(apiRequest);

            try {
                // Basic authentication with the auth key as the user name and an empty password;
                // false makes it a server header rather than a proxy header.
                httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(_authKey, ""), "UTF-8", false));

                //
                // Execute HTTP Get Request
                //
                HttpResponse response = httpClient.execute(httpGet, localContext);
                HttpEntity entity = response.getEntity();

                // The body is passed on as it is; whether it parses as a JSON array decides
                // success later in parseGet.
                return(getContentFromEntity(entity));

            } catch (Exception e) {
                // Any exception becomes its message and is returned like a normal result, so
                // failures reach onPostExecute as text.
                return(e.getLocalizedMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. A null result (an exception with no message) or text
            // mentioning host resolution goes to the null callback. Any other text, including
            // other exception messages, goes to parseGet, where text that isn't JSON ends in the
            // failed callback.
            if ((result == null) || (result.contains("Unable to resolve host"))) {
                delegate.getInterviewQuestionCommentsNull();
            } else {
                parseGet(result);
            }
        }

    }

    private class SubmitComment extends AsyncTask<Void, Void, String> {

        /**
         * Shares fields the same way as GetComments, and also stores the comment text read when
         * the body is built.
         */
        public SubmitComment(Context context,String authKey, String interviewUuid, String questionUuid, String comment) {
            _context = context;
            _authKey = authKey;

            _interviewUuid = interviewUuid;
            _questionUuid = questionUuid;
            _comment = comment;
        }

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

            // The POST goes to the same URL as the GET, so listing and adding comments use one
            // endpoint.
            API_QUESTIONS_URL = API_URL + API_VERSION + API_CALL_TYPE + API_CALL_VARS;
            String apiRequest = API_QUESTIONS_URL.replace("{interview_uuid}", _interviewUuid) + API_CALL_VARS_TWO.replace("{question_uuid}", _questionUuid);
            debugOutput.LogDebug(_context, TAG, apiRequest);
            HttpPost httpPost = new HttpPost(apiRequest);

            try {
                httpPost.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(_authKey, ""), "UTF-8", false));

                //
                // Execute HTTP Post Request
                //

                Map<String, String> bodyMap = new HashMap();
                // For the comment "Great answer", Gson produces {"text":"Great answer"}. Gson's
                // default settings drop null values, so a null comment gives {}.
                bodyMap.put("text", _comment);
                Gson bodyGson = new GsonBuilder().create();
                String bodyString = bodyGson.toJson(bodyMap, Map.class);

                // The comment's text goes as UTF-8, so any language and emoji arrive as typed.
                StringEntity postingString = new StringEntity(bodyString, "UTF-8");
                Header contentType = new BasicHeader("Content-Type", "application/json");
                postingString.setContentType(contentType);

                httpPost.setEntity(postingString);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(httpPost, localContext);
                // Runs before the body is read; if it throws, the catch below returns the
                // exception message instead of the body.
                failUnlessSuccessful(response);
                HttpEntity entity = response.getEntity();

                return(getContentFromEntity(entity));

            } catch (Exception e) {
                return(e.getLocalizedMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Same routing as GetComments: null or host-resolution text goes to the null callback,
            // and anything else goes to parseSubmit.
            if ((result == null) || (result.contains("Unable to resolve host"))) {
                delegate.submitInterviewQuestionCommentsNull();
            } else {
                parseSubmit(result);
            }
        }

    }

    //
    // Parse results for JSON
    //
    private void parseGet(String result) {
        try {
            debugOutput.LogDebug(_context, TAG, result);

            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            // getAsJsonArray throws unless the top level is an array, so an object or a passed-on
            // exception message falls to the catch. "[]" gives an empty list and is still reported
            // as complete.
            JsonArray array = parser.parse(result).getAsJsonArray();

            ArrayList<CommentModel> commentArray = new ArrayList<>();
            for (final JsonElement json : array) {
                // Each element is mapped into CommentModel on its own; if Gson cannot map any one
                // element, the whole list is abandoned and failure is reported.
                CommentModel comment = gson.fromJson(json, CommentModel.class);
                commentArray.add(comment);
            }

            debugOutput.LogDebug(_context, TAG, "getInterviewQuestionRatingsComplete");
            delegate.getInterviewQuestionCommentsComplete(commentArray);
        } catch (Exception e) {
            // The failure callback gets no model, and the exception itself is discarded.
            delegate.getInterviewQuestionCommentsFailed(null);
        }
    }

    private void parseSubmit(String result) {
        try {
            debugOutput.LogDebug(_context, TAG, result);

            Gson gson = new GsonBuilder().create();
            // The reply is mapped as a single JSON object; text that isn't one, such as a
            // passed-on exception message, ends in the failed callback.
            CommentModel comment = gson.fromJson(result, CommentModel.class);

            debugOutput.LogDebug(_context, TAG, "submitInterviewQuestionRatingsComplete");
            delegate.submitInterviewQuestionCommentsComplete(comment);

        } catch (Exception e) {
            delegate.submitInterviewQuestionCommentsFailed(null);
        }
    }

    /**
     * These empty bodies only satisfy the interface this class implements; outcomes are reported
     * on delegate, not through these methods.
     */
    @Override
    public void getInterviewQuestionCommentsComplete(ArrayList<CommentModel> output) {

    }

    @Override
    public void getInterviewQuestionCommentsFailed(CommentModel output) {

    }

    @Override
    public void getInterviewQuestionCommentsNull() {

    }

    @Override
    public void submitInterviewQuestionCommentsComplete(CommentModel output) {

    }

    @Override
    public void submitInterviewQuestionCommentsFailed(CommentModel output) {

    }

    @Override
    public void submitInterviewQuestionCommentsNull() {

    }

}
