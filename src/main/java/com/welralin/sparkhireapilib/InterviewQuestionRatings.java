/*
 * Reads and posts ratings for an interview, either for one of its questions or for the interview
 * as a whole, over HTTP away from the UI thread. getRatings and submitRating each start an
 * AsyncTask whose constructor stores its arguments in this object's shared fields. doInBackground
 * builds the URL, sends a Basic-authenticated request and returns either the body or an
 * exception's message. onPostExecute routes that text to a null callback or to
 * parseGet/parseSubmit, which map JSON to RatingsModel and report through delegate. Because the
 * fields are shared, a second call on one instance overwrites what a still-running task reads.
 */
package com.welralin.sparkhireapilib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welralin.sparkhireapilib.interfaces.IInterviewQuestionRatings;
import com.welralin.sparkhireapilib.models.ratings.RatingsModel;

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

public class InterviewQuestionRatings extends ApiBase implements IInterviewQuestionRatings {
    private static final String TAG = InterviewQuestionRatings.class.getSimpleName();

    /**
     * Must be set before a task completes; every outcome path calls it directly without a null
     * check.
     */
    public IInterviewQuestionRatings delegate = null;

    /**
     * Filled by the task constructors; doInBackground and the parse methods read them later, so
     * only the latest call's values are kept.
     */
    private Context _context;
    private String _authKey;
    private String _interviewUuid;
    private String _questionUuid;
    private String _rating;

    private String API_QUESTIONS_URL;
    /**
     * Appended in order interview, optional question, then "ratings", so each ends in "/" except
     * the last.
     */
    private String API_CALL_INTERVIEW = "interviews/{interview_uuid}/";
    private String API_CALL_QUESTION = "questions/{question_uuid}/";
    private String API_CALL_RATINGS = "ratings";

    //
    // In via top level
    //
    public void getRatings(Context context, String authKey, String interviewUuid, String questionUuid) {
        // Runs before execute, so anything it loads into ApiBase is ready before the URL is built
        // on the background thread.
        loadDevPrefs(context);

        GetRatings getRatings = new GetRatings(context, authKey, interviewUuid, questionUuid);
        getRatings.execute();
    }

    public void submitRating(Context context, String authKey, String interviewUuid, String questionUuid, String rating) {
        loadDevPrefs(context);

        SubmitRating submitRating = new SubmitRating(context, authKey, interviewUuid, questionUuid, rating);
        submitRating.execute();
    }

    //
    // Primary methods to hit web api
    //
    private class GetRatings extends AsyncTask<Void, Void, String> {


        /**
         * Copies the request into the outer fields instead of task fields; the background and
         * parse steps read them from there.
         */
        public GetRatings(Context context, String authKey, String interviewUuid, String questionUuid) {
            _context = context;
            _authKey = authKey;

            _interviewUuid = interviewUuid;
            _questionUuid = questionUuid;
        }

        @Override
        public void onPreExecute() {

        }

        /**
         * Reads the body in 4096-byte chunks until read signals the end, then decodes all the
         * bytes at once as UTF-8, so characters split across chunks survive; a 5000-byte body
         * takes reads of 4096 and 904 bytes.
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

            // With interview "abc" and question "q1" the URL ends in
            // "interviews/abc/questions/q1/ratings"; with a null question it ends in
            // "interviews/abc/ratings", addressing the whole interview.
            API_QUESTIONS_URL = API_URL + API_VERSION + API_CALL_INTERVIEW;
            String apiRequest = API_QUESTIONS_URL.replace("{interview_uuid}", _interviewUuid);
            if (_questionUuid != null) {
                apiRequest = apiRequest + API_CALL_QUESTION.replace("{question_uuid}",_questionUuid);
            }
            apiRequest = apiRequest + API_CALL_RATINGS;

            debugOutput.LogDebug(_context, TAG, apiRequest);
            HttpGet httpGet = new HttpGet(apiRequest);

            try {
                // The auth key is sent as the Basic user name with an empty password, as a server
                // (not proxy) header.
                httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(_authKey, ""), "UTF-8", false));

                //
                // Execute HTTP Get Request
                //
                HttpResponse response = httpClient.execute(httpGet, localContext);
                HttpEntity entity = response.getEntity();

                // No status is examined here; the body becomes the result, and parseGet decides
                // whether it is a usable array.
                return(getContentFromEntity(entity));

            } catch (Exception e) {
                // Exceptions become their message so they reach onPostExecute as ordinary text.
                return(e.getLocalizedMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // On the UI thread: null text (an exception without a message) or host-resolution text
            // goes to the null callback; anything else, including other exception messages, goes
            // to parseGet.
            if ((result == null) || (result.contains("Unable to resolve host"))) {
                delegate.getInterviewQuestionRatingsNull();
            } else {
                parseGet(result);
            }
        }

    }

    private class SubmitRating extends AsyncTask<Void, Void, String> {

        /**
         * Also stores the rating text that becomes the POST body.
         */
        public SubmitRating(Context context,String authKey, String interviewUuid, String questionUuid, String rating) {
            _context = context;
            _authKey = authKey;

            _interviewUuid = interviewUuid;
            _questionUuid = questionUuid;
            _rating = rating;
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
            UserAgentSetup myUserAgent = new UserAgentSetup();
            myUserAgent.addCustomAgentHeaderToHttpClient(httpClient);

            // Built exactly as in GetRatings, so a null question posts to the interview-level
            // ratings URL.
            API_QUESTIONS_URL = API_URL + API_VERSION + API_CALL_INTERVIEW;
            String apiRequest = API_QUESTIONS_URL.replace("{interview_uuid}", _interviewUuid);
            if (_questionUuid != null) {
                apiRequest = apiRequest + API_CALL_QUESTION.replace("{question_uuid}", _questionUuid);
            }
            apiRequest = apiRequest + API_CALL_RATINGS;

            debugOutput.LogDebug(_context, TAG, apiRequest);
            HttpPost httpPost = new HttpPost(apiRequest);

            try {
                httpPost.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(_authKey, ""), "UTF-8", false));

                //
                // Execute HTTP Post Request
                //

                Map<String, String> bodyMap = new HashMap();
                // The rating is kept as a string, so "4" is sent as {"rating":"4"} with quotes. A
                // null rating is dropped by Gson's default settings, giving {}.
                bodyMap.put("rating", _rating);
                Gson bodyGson = new GsonBuilder().create();
                String bodyString = bodyGson.toJson(bodyMap, Map.class);

                StringEntity postingString = new StringEntity(bodyString);
                Header contentType = new BasicHeader("Content-Type", "application/json");
                postingString.setContentType(contentType);

                httpPost.setEntity(postingString);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(httpPost, localContext);
                // Runs before the body is read; if it throws, the catch returns the exception
                // message, which later fails to parse as a rating.
                failUnlessSuccessful(response);
                HttpEntity entity = response.getEntity();

                return(getContentFromEntity(entity));

            } catch (Exception e) {
                return(e.getLocalizedMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Same routing as GetRatings, with parseSubmit as the parsing path.
            if ((result == null) || (result.contains("Unable to resolve host"))) {
                delegate.submitInterviewQuestionRatingsNull();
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
        // Only a top-level JSON array passes; an object or exception text makes getAsJsonArray or
        // the parser throw, and the catch reports failure. "[]" yields an empty list reported as
        // complete.
        JsonArray array = parser.parse(result).getAsJsonArray();

        ArrayList<RatingsModel> interviewInfoArray = new ArrayList<>();
        for (final JsonElement json : array) {
            // Elements map one by one; a single element Gson cannot map abandons the whole list.
            RatingsModel ratingsModel = gson.fromJson(json, RatingsModel.class);
            interviewInfoArray.add(ratingsModel);
        }

        debugOutput.LogDebug(_context, TAG, "getInterviewQuestionRatingsComplete");
        delegate.getInterviewQuestionRatingsComplete(interviewInfoArray);
       } catch (Exception e) {
        // Reports failure with a null model and drops the exception.
        delegate.getInterviewQuestionRatingsFailed(null);
       }
    }

    private void parseSubmit(String result) {
        try {
            debugOutput.LogDebug(_context, TAG, result);

            Gson gson = new GsonBuilder().create();
            // Expects one JSON object; anything else throws into the failed callback.
            RatingsModel ratingsModel = gson.fromJson(result, RatingsModel.class);

            debugOutput.LogDebug(_context, TAG, "submitInterviewQuestionRatingsComplete");
            delegate.submitInterviewQuestionRatingsComplete(ratingsModel);

        } catch (Exception e) {
            delegate.submitInterviewQuestionRatingsFailed(null);
        }
    }

    /**
     * These empty methods only fulfil the implemented interface; real results go to delegate.
     */
    @Override
    public void getInterviewQuestionRatingsComplete(ArrayList<RatingsModel> output) {

    }

    @Override
    public void getInterviewQuestionRatingsFailed(RatingsModel output) {

    }

    @Override
    public void getInterviewQuestionRatingsNull() {

    }

    @Override
    public void submitInterviewQuestionRatingsComplete(RatingsModel output) {

    }

    @Override
    public void submitInterviewQuestionRatingsFailed(RatingsModel output) {

    }

    @Override
    public void submitInterviewQuestionRatingsNull() {

    }

}
