/*
 * Fetches an interview's questions by HTTP GET off the main thread and reports them to the
 * delegate piece by piece. getQuestions stores the context, key and uuid in fields and starts
 * GetQuestions, whose background step returns the body or an exception message. On the main
 * thread, onPostExecute either reports getQuestionsNull or hands the text to parseResults.
 * parseResults walks the questions array once, collecting every question and, separately, those
 * flagged skipped, before any summary callback runs.
 */
package com.welralin.sparkhireapilib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welralin.sparkhireapilib.interfaces.IQuestions;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Wrapper object for the Get Questions endpoint of the API: the questions of an interview, in
 * order, with the interview's terms text and overall rating.
 * The server answers {"terms": String or null, "rating": String or null, "questions": [...]}.
 */
public class Questions extends ApiBase {

    private static final String TAG = Questions.class.getSimpleName();
    public IQuestions delegate = null;
    private String API_CALL_TYPE = "interviews/";
    private String API_CALL_VARS = "{interview_uuid}/questions";
    /**
     * These three are read by GetQuestions when it runs, not captured when it is created.
     */
    private Context _context;
    private String _authKey;
    private String _interviewUuid;

    /**
     * @param _flag true from the question screen's first load, false elsewhere; the request is
     *              the same either way
     */
    public void getQuestions(Context _context, String _authKey, String _interviewUuid, boolean _flag) {
        loadDevPrefs(_context);
        this._context = _context;
        this._authKey = _authKey;
        this._interviewUuid = _interviewUuid;
        new GetQuestions().execute();
    }

    /**
     * Reports progress per parsed question, then the rating, the skipped questions, the whole
     * list and finally the terms (or their absence). A body that is not a question list goes to
     * getQuestionsFailed with the raw body, which callers search for key_not_found.
     */
    private void parseResults(String results) {
        debugOutput.LogDebug(_context, TAG, results);
        ArrayList<QuestionsModel> questions = new ArrayList<>();
        ArrayList<QuestionsModel> skipped = new ArrayList<>();
        JsonObject root;
        JsonArray array;
        try {
            root = JsonParser.parseString(results).getAsJsonObject();
            array = root.getAsJsonArray("questions");
            Gson gson = new GsonBuilder().create();
            // The array != null test makes a missing questions key skip the loop; that case is
            // reported as a failure after the try.
            for (int i = 0; array != null && i < array.size(); i++) {
                JsonElement element = array.get(i);
                QuestionsModel question = gson.fromJson(element, QuestionsModel.class);
                questions.add(question);
                // Skipped is read from the raw JSON rather than the model. A missing, null or
                // false value leaves the question out of the skipped list, and a value Gson cannot
                // read as a boolean throws and fails the whole parse.
                JsonElement isSkipped = element.getAsJsonObject().get("skipped");
                if (isSkipped != null && !isSkipped.isJsonNull() && isSkipped.getAsBoolean())
                    skipped.add(question);
                // Progress is the share parsed so far: with 4 questions it reports 0.25, 0.5, 0.75
                // and 1.0, and an empty array reports nothing.
                delegate.setQuestionProgressPercent((i + 1) / (float) array.size());
            }
        } catch (Exception ex) {
            // Any exception, whether from a body that is not a JSON object or from a bad question
            // entry, drops the partial lists, though progress calls may already have been made.
            debugOutput.LogDebug(_context, TAG, "parseResults exception= " + ex.toString());
            delegate.getQuestionsFailed(null, results);
            return;
        }
        if (array == null) {
            delegate.getQuestionsFailed(null, results);
            return;
        }
        // The rating arrives as text, so "4.5" gives getRating(4.5f); a missing or null rating
        // makes no call.
        String rating = stringOrNull(root.get("rating"));
        if (rating != null)
            delegate.getRating(Float.parseFloat(rating));
        // getQuestionSkipped runs only when at least one question was skipped, and always before
        // getQuestionsComplete.
        if (!skipped.isEmpty())
            delegate.getQuestionSkipped(skipped);
        delegate.getQuestionsComplete(questions);
        // An empty terms string counts as no terms, the same as null or a missing key.
        String terms = stringOrNull(root.get("terms"));
        if (terms != null && !terms.isEmpty())
            delegate.getTerms(terms);
        else
            delegate.getNoTerms();
    }

    /**
     * Treats a missing key and a JSON null alike; any other primitive comes back as its text, so a
     * numeric rating 4 becomes "4".
     */
    private static String stringOrNull(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private class GetQuestions extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            new UserAgentSetup().addCustomAgentHeaderToHttpClient(httpClient);
            String url = (API_URL + API_VERSION + API_CALL_TYPE + API_CALL_VARS)
                    .replace("{interview_uuid}", _interviewUuid);
            debugOutput.LogDebug(_context, TAG, url);
            HttpGet httpGet = new HttpGet(url);
            try {
                // The same basic authentication as the question updates: the auth key as the user
                // name with an empty password.
                httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(_authKey, ""), "UTF-8", false));
                HttpResponse response = httpClient.execute(httpGet, localContext);
                return QuestionUpdate.getContentFromEntity(response.getEntity());
            } catch (Exception ex) {
                return ex.getLocalizedMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result and a host-resolution message both mean there was no reply. Any other
            // text, including other exception messages, goes to parseResults and ends in
            // getQuestionsFailed unless it is a JSON object with a questions array.
            if (result == null || result.contains("Unable to resolve host")) {
                delegate.getQuestionsNull();
            } else {
                parseResults(result);
            }
        }
    }
}
