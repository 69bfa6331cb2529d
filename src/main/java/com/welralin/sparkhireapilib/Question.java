package com.welralin.sparkhireapilib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welralin.sparkhireapilib.interfaces.IQuestion;
import com.welralin.sparkhireapilib.models.questions.QuestionsModel;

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

/**
 * Wrapper object for communicating with the Get Question endpoint of the API. Use
 * this to get information about a question.
 */
public class Question extends ApiBase {

    private static final String TAG = Question.class.getSimpleName();
    public IQuestion delegate = null;
    private String API_CALL_TYPE = "interviews/";
    private String API_CALL_VARS = "{interview_uuid}/questions/{question_uuid}";
    private Context _context;
    private ProgressDialog progressDialog;
    private String _authKey;
    private String _interviewUuid;
    private String _questionUuid;
    private String _message;
    private String API_QUESTIONS_URL;

    /**
     * Creates and executes an asynchronous task to get the data for a question, using the
     * default progress message.
     * @param _context The context of the calling object/function
     * @param _authKey The auth key to use for this call
     * @param _interviewUuid The interview to get the question for
     * @param _questionUuid The question to get
     */
    public void getQuestion(Context _context, String _authKey, String _interviewUuid, String _questionUuid) {
        // A null message makes the constructor use the loading_question string resource.
        getQuestion(_context, _authKey, _interviewUuid, _questionUuid, null);
    }

    /**
     * Creates and executes an asynchronous task to get the data for a question.
     * @param _context The context of the calling object/function
     * @param _authKey The auth key to use for this call
     * @param _interviewUuid The interview to get the question for
     * @param _questionUuid The question to get
     * @param _message The progress message, or null for the default one
     */
    public void getQuestion(Context _context, String _authKey, String _interviewUuid, String _questionUuid, String _message) {

        // Reloads the developer preferences before the task builds its URL.
        loadDevPrefs(_context);

        new GetQuestion(_context, _authKey, _interviewUuid, _questionUuid, _message).execute();
    }

    /**
     * Delegate function to parse the JSON Result. Also triggers getQuestionComplete
     * @param results The JSON string representing the results of the call.
     */
    private void parseResults(String results) {
        try {
            debugOutput.LogDebug(_context, TAG, results);

            // Deserialize the JSON received from the API
            Gson gson = new GsonBuilder().create();
            // Gson returns null for an empty body, which is reported as getQuestionNull.
            QuestionsModel model = gson.fromJson(results, QuestionsModel.class);
            if (model == null) {
                delegate.getQuestionNull();
                return;
            }

            debugOutput.LogDebug(_context, TAG, "getQuestionComplete");
            delegate.getQuestionComplete(model);
        }
        catch (Exception ex) {
            // Report the failure to the delegate
            delegate.getQuestionNull();
            debugOutput.LogDebug(_context, TAG, "parseResults exception= " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Asynchronous task to make the actual API call. 
     */
    private class GetQuestion extends AsyncTask<Void, Void, String> {

        private int statusCode;

        /**
         * Constructor
         */
        public GetQuestion(Context _context, String _authKey, String _interviewUuid, String _questionUuid, String _message) {

            // The arguments go into the outer fields, so overlapping calls on one instance share
            // one interview, question and key.
            Question.this._context = _context;
            Question.this._authKey = _authKey;
            Question.this._interviewUuid = _interviewUuid;
            Question.this._questionUuid = _questionUuid;

            // If a progress message has been passed in, use that. Otherwise, get the default
            // 'loading question' text out of the string resources and use that instead.
            Question.this._message = (_message == null) ? Question.this._context.getResources()
                    .getString(R.string.loading_question) : _message;
        }

        /**
         * Function to read the passed HTTP entity and convert to a string.
         * @param httpEntity The entitty to convert
         */
        protected String getContentFromEntity(HttpEntity httpEntity) throws IllegalStateException, IOException {

            InputStream in = httpEntity.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Set to 1 only so the loop is entered. read() returns -1 at end of stream.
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

            // Rebuilt on every call so changes to API_URL or API_VERSION apply.
            API_QUESTIONS_URL = API_URL + API_VERSION + API_CALL_TYPE + API_CALL_VARS;

            // Both placeholders are filled. For example, interview "a" and question "b" give
            // "interviews/a/questions/b".
            String url = API_QUESTIONS_URL.replace("{interview_uuid}", _interviewUuid)
                    .replace("{question_uuid}", _questionUuid);

            debugOutput.LogDebug(_context, TAG, url);

            HttpGet httpGet = new HttpGet(url);

            try {

                // Add the stored auth key and return the contents of the response from the API.
                httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(_authKey, ""), "UTF-8", false));
                HttpResponse response = httpClient.execute(httpGet, localContext);
                statusCode = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                String responseText = getContentFromEntity(entity);

                return responseText;
            } catch (Exception ex) {

                //Error communicating with remote server
                return ex.getLocalizedMessage();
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

            // Stop the progress dialog
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    debugOutput.LogDebug(_context, TAG, ex.toString());
                }
            }

            // An answer other than 2xx is getQuestionFailed, whatever its body says. Other
            // failure messages go on to parseResults, where they fail to deserialize and the
            // delegate gets getQuestionNull.
            if (result == null || result.contains("Unable to resolve host")) {
                delegate.getQuestionNull();
            } else if (statusCode >= 300) {
                delegate.getQuestionFailed(null);
            } else {
                // Pass result back to parseResults for further processing
                parseResults(result);
            }
        }
    }
}
