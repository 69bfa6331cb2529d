/*
 * Fetches one interview from the v2 API by its identifier and hands the parsed result to a
 * delegate. getInterview reads the bearer token from default shared preferences and starts a
 * GetInterview task. The task's constructor copies the context, key and identifier into the outer
 * instance's fields, and doInBackground builds the URL and performs the GET. onPostExecute then
 * sends the text either to getInterviewNull or to parseResults, which maps it onto
 * InterviewsModelV2 with Gson and calls getInterviewComplete. Because the request state lives in
 * instance fields, overlapping calls on one instance share them.
 */
package com.welralin.sparkhireapilib.V2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welralin.sparkhireapilib.ApiBase;
import com.welralin.sparkhireapilib.UserAgentSetup;
import com.welralin.sparkhireapilib.V2.interfaces.IInterviewSingleV2;
import com.welralin.sparkhireapilib.V2.models.interviews.InterviewsModelV2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class InterviewSingleV2 extends ApiBase {

  // delegate
  public IInterviewSingleV2 delegate = null;
  // Initializers
  private static final String TAG = InterviewSingleV2.class.getSimpleName();
  private Context _context;
  private String _authKey = null;
  private String _interviewUuid;
  private String API_CALL_TYPE = "interviews/";
  /**
   * Placeholder that doInBackground replaces with the interview identifier.
   */
  private String API_CALL_VARS = "{interview_uuid}";
  private String API_INTERVIEW_SINGLE_URL;

  // -------------------------------------------------------------------------
  // Authotization Key
  public String token;

  // -------------------------------------------------------------------------
  // Get Interview
  // -------------------------------------------------------------------------
  public void getInterview(Context c, String authKey, String interviewUuid) {
    loadDevPrefs(c);

    // Get Token
    String defaultValue = null;
    SharedPreferences sharedPref = PreferenceManager.
        getDefaultSharedPreferences(c);
    // The authKey argument does not reach the header; the task sends this stored token instead.
    token = sharedPref.getString("V2AuthKey", defaultValue);

    // Executed Async Task to query the API
    new GetInterview(c, authKey, interviewUuid).execute();
  }

  // Logs long text in chunks of 4000 characters
  private static void longInfo(String text) {
    // Splits recursively, so a 9000-character text is logged as three entries of 4000, 4000 and
    // 1000 characters.
    if(text.length() > 4000) {
      Log.i(TAG, text.substring(0, 4000));
      longInfo(text.substring(4000));
    } else
      Log.i(TAG, text);
  }

  // ------------------------------------------------------------------------
  private void parseResults(String json) {
    longInfo("V2=" + json);

    try {
      Gson gson = new GsonBuilder().create();
      // Maps the whole body onto a single InterviewsModelV2; text that Gson cannot read as that
      // model throws and lands in the catch.
      InterviewsModelV2 interviewModel = gson.fromJson(json, InterviewsModelV2.class);
      debugOutput.LogDebug(_context, TAG, "getInterviewsComplete");
      delegate.getInterviewComplete(interviewModel);
    } catch(Exception e) {
      debugOutput.LogDebug(_context, TAG, "parseResults exception:" + e.toString());
      delegate.getInterviewNull();
      return;
    }

    return;
  }

  // ------------------------------------------------------------------------
  private class GetInterview extends AsyncTask<Void, Void, String> {

    /**
     * Runs on the calling thread and stores the arguments in the outer instance's fields, where
     * doInBackground and parseResults later read them.
     */
    public GetInterview(Context c, String authKey, String interviewUuid) {

      _context = c;
      _authKey = authKey;
      _interviewUuid = interviewUuid;

    }

    @Override
    protected String doInBackground(Void... params) {

      HttpClient httpclient = new DefaultHttpClient();
      HttpContext httpcontext = new BasicHttpContext();
      String responseBody = null;
      UserAgentSetup userAgentSetup = new UserAgentSetup();
      userAgentSetup.addCustomAgentHeaderToHttpClient(httpclient);

      HttpGet httpget = null;

      // For identifier abc this yields API_URL followed by v2.0/interviews/abc.
      API_INTERVIEW_SINGLE_URL = API_URL + "v2.0/"
          + API_CALL_TYPE + API_CALL_VARS;
      String url = API_INTERVIEW_SINGLE_URL.replace("{interview_uuid}", _interviewUuid);

      debugOutput.LogDebug(_context, TAG, url);

      httpget = new HttpGet(url);

      try {
        httpget.addHeader("Authorization", "Bearer " + token);

        HttpResponse response = httpclient.execute(httpget, httpcontext);
        HttpEntity entity = response.getEntity();

        responseBody = getContentFromEntity(entity);
      } catch(Exception e) {
        // On any request failure the exception message becomes the result, so onPostExecute
        // receives error text in place of a body.
        responseBody =  e.getLocalizedMessage();
      }

      return responseBody;

    }

    protected String getContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
      final int READ_BUFFER_SIZE = 4096;
      InputStream in = entity.getContent();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Starts at 1 so the loop runs at least once, and read returning -1 at end of stream stops
      // it; a 10000-byte body arrives as reads of 4096, 4096 and 1808 bytes.
      int n = 1;
      while(n > 0) {
        byte[] b = new byte[READ_BUFFER_SIZE];
        n = in.read(b);

        if(n > 0)
          out.write(b, 0, n);
      }

      // Decoding once, after every byte is gathered, keeps multi-byte UTF-8 characters that
      // straddle two chunks intact.
      return out.toString("UTF-8");
    }

    @Override
    protected void onPostExecute(String s) {
      // Runs on the main thread, so the delegate callbacks do too; a null result or a
      // host-resolution message goes to getInterviewNull, while any other text, other error
      // messages included, is parsed.
      if(s == null || s.contains("Unable to resolve host")) {
        delegate.getInterviewNull();
      } else {
        parseResults(s);
      }
    }
  }
}
