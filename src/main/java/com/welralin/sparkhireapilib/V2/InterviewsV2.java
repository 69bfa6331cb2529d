/*
 * Fetches the interview list from the v2 API, optionally with a search term, then filters it on
 * the device by type and status before handing it to a delegate. getInterviews reads the bearer
 * token from default shared preferences and starts a GetInterviews task, whose constructor copies
 * the paging, filter and query arguments into the outer fields. doInBackground sends the GET with
 * those values as headers, and onPostExecute sends host-resolution failures to getInterviewsNull.
 * parseResults turns the JSON array into InterviewsModelV2 objects, filters them and reports
 * either the result or getInterviewsFailed. The class also implements IInterviewsV2 with empty
 * methods, while results go only to the delegate field.
 */
package com.welralin.sparkhireapilib.V2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welralin.sparkhireapilib.ApiBase;
import com.welralin.sparkhireapilib.UserAgentSetup;
import com.welralin.sparkhireapilib.V2.interfaces.IInterviewsV2;
import com.welralin.sparkhireapilib.V2.models.interviews.InterviewsModelV2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class InterviewsV2 extends ApiBase implements IInterviewsV2 {

  // delegate
  public IInterviewsV2 delegate = null;
  /**
   * Holds the last element parsed by parseResults; when the response array is empty it keeps
   * whatever value it held before.
   */
  public InterviewsModelV2 interviewsModel;
  /**
   * Full unfiltered list from the latest parse; when no filter applies, the list handed to the
   * delegate is this same object.
   */
  public ArrayList<InterviewsModelV2> arrayListInterviewsModel;
  // Initializers
  private static final String TAG = InterviewsV2.class.getSimpleName();
  private Context _context;
  private String _authKey = null;
  /**
   * First set to the parsed count, then overwritten with the filtered count before the delegate is
   * called.
   */
  private int totalItems;
  private String token;
  private String API_CALL_TYPE = "interviews";
  // Search Filter
  private String _interviewType;
  private String _interviewStatus;
  private String _interviewQuery;
  /**
   * Passed through unchanged to getInterviewsCompleteArrayList.
   */
  private boolean _refreshTheList;
  // Paging
  private String _range;

  // -------------------------------------------------------------------------
  // Get Interviews
  // -------------------------------------------------------------------------
  public void getInterviews(Context c, String authKey, String range, String interviewType,
      String interviewStatus, String interviewQuery, boolean refreshTheList) {
    loadDevPrefs(c);

    // Get Token
    String defaultValue = null;
    SharedPreferences sharedPref = PreferenceManager.
        getDefaultSharedPreferences(c);
    // Refilled on each call; the authKey argument is stored by the task but not sent, since the
    // Authorization header uses this token.
    token = sharedPref.getString("V2AuthKey", defaultValue);

    // Executed Async Task to query the API
    new GetInterviews(c, authKey, range, interviewType, interviewStatus,
        interviewQuery, refreshTheList).execute();
  }

  // ------------------------------------------------------------------------
  private void parseResults(String json) {
    try {
      debugOutput.LogDebug(_context, TAG, json);
      // Create Result
      Gson gson = new Gson();

      // Parse Objects
      // -----------------------------------------------------------------------
      // Create JSONArray object
      JsonParser parser = new JsonParser();
      // Throws if the body is not a JSON array, for example an error object or an exception
      // message from doInBackground, which sends control to the catch.
      JsonArray interviewsArray = parser.parse(json).getAsJsonArray();

      totalItems = interviewsArray.size();
      arrayListInterviewsModel = new ArrayList<>();

      for(JsonElement interviewJson : interviewsArray) {
        interviewsModel = gson.fromJson(interviewJson, InterviewsModelV2.class);
        arrayListInterviewsModel.add(interviewsModel);
      }

      debugOutput.LogDebug(_context, TAG, "getInterviewsComplete");

      // Sift through results getting the status most desired
      ArrayList<InterviewsModelV2>
          arrayListInterviewsModelForStatus =
          new ArrayList<>();

      // Filter by interview type (one_way or live)
      if(_interviewType != null
          && (_interviewType.equals("one_way") || _interviewType.equals("live"))) {
        // Only one_way or live counts as a type filter, and only these five statuses count as a
        // status filter; any other value, an empty string included, is ignored, so type live with
        // status pending filters by type alone.
        if(_interviewStatus != null
            && (_interviewStatus.equals("requested")
            || _interviewStatus.equals("accepted")
            || _interviewStatus.equals("completed")
            || _interviewStatus.equals("expired")
            || _interviewStatus.equals("canceled"))) {
          // Filter by type and status
          for(int i = 0; i < arrayListInterviewsModel.size(); i++) {
            InterviewsModelV2 interview = arrayListInterviewsModel.get(i);
            // An entry whose type or status is null throws here and ends in getInterviewsFailed.
            if(interview.type.equals(_interviewType) && interview.status.equals(_interviewStatus)) {
              arrayListInterviewsModelForStatus.add(interview);
            }
          }
        } else {
          // Filter by type only
          for(int i = 0; i < arrayListInterviewsModel.size(); i++) {
            InterviewsModelV2 interview = arrayListInterviewsModel.get(i);
            if(interview.type.equals(_interviewType)) {
              arrayListInterviewsModelForStatus.add(interview);
            }
          }
        }
        // No known interview type, so check status
      } else if(_interviewStatus != null) {

        if(_interviewStatus.equals("requested")
            || _interviewStatus.equals("accepted")
            || _interviewStatus.equals("completed")
            || _interviewStatus.equals("expired")
            || _interviewStatus.equals("canceled")) {
          // Filter by status
          for(int i = 0; i < arrayListInterviewsModel.size(); i++) {
            InterviewsModelV2 interview = arrayListInterviewsModel.get(i);
            if(interview.status.equals(_interviewStatus)) {
              arrayListInterviewsModelForStatus.add(interview);
            }
          }
        } else { // nothing passed in
          // An unrecognised status with no valid type returns the whole list unfiltered.
          arrayListInterviewsModelForStatus = arrayListInterviewsModel;
        }
      } else {
        // else we send the whole list
        arrayListInterviewsModelForStatus = arrayListInterviewsModel;
      }

      // With 12 parsed entries of which 3 match, totalItems becomes 3 and that count goes to the
      // delegate.
      totalItems = arrayListInterviewsModelForStatus.size();

      // Receives the last parsed element, not the filtered list.
      delegate.getInterviewsCompleteModel(interviewsModel);
      delegate.getInterviewsCompleteArrayList(arrayListInterviewsModelForStatus, totalItems, _refreshTheList);
    } catch(Exception e) {
      debugOutput.LogError(_context, TAG, e.getMessage(), e.fillInStackTrace());
      e.printStackTrace();
      // The raw text is passed along so the delegate can see what failed to parse; the model
      // argument here is always null.
      delegate.getInterviewsFailed(null, json);
    }
    return;
  }

  /**
   * These empty implementations satisfy IInterviewsV2, and parseResults never calls them, because
   * it reports through delegate.
   */
  @Override
  public void getInterviewsCompleteArrayList(ArrayList<InterviewsModelV2> interviews, int totalItems,
      boolean refreshTheList) {
  }

  @Override
  public void getInterviewsCompleteModel(InterviewsModelV2 interviewsModel) {
  }

  @Override
  public void getInterviewsFailed(InterviewsModelV2 interviewsModel, String response) {
  }

  @Override
  public void getInterviewsNull() {
  }

  // ------------------------------------------------------------------------
  private class GetInterviews extends AsyncTask<Void, Void, String> {

    /**
     * Runs on the calling thread and writes every argument into the outer fields that
     * doInBackground and parseResults read later.
     */
    public GetInterviews(Context c, String authKey, String range, String interviewType,
        String interviewStatus, String interviewQuery, boolean refreshTheList) {

      _context = c;
      _authKey = authKey;
      _range = range;
      _interviewType = interviewType;
      _interviewStatus = interviewStatus;
      _interviewQuery = interviewQuery;
      _refreshTheList = refreshTheList;

    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {

      HttpClient httpclient = new DefaultHttpClient();
      HttpContext httpcontext = new BasicHttpContext();
      String responseBody = null;
      UserAgentSetup userAgentSetup = new UserAgentSetup();
      userAgentSetup.addCustomAgentHeaderToHttpClient(httpclient);

      HttpGet httpget = null;

      String API_CALL = "";
      if(_interviewQuery != null) {
        if(!_interviewQuery.equals("")) {
          // A non-empty query is added as an encoded search parameter, so john doe becomes
          // ?search=john%20doe, while a null or empty query uses the bare path; the version
          // segment here comes from API_VERSION rather than a literal.
          API_CALL = Uri.parse(API_URL + API_VERSION + API_CALL_TYPE)
              .buildUpon()
              .appendQueryParameter("search", "" + _interviewQuery)
              .build().toString();
          debugOutput.LogDebug(_context, TAG, "Running API_CALL=" + API_CALL);
        } else {
          API_CALL = API_URL + API_VERSION + API_CALL_TYPE;
        }
      } else {
        API_CALL = API_URL + API_VERSION + API_CALL_TYPE;
      }

      httpget = new HttpGet(API_CALL);

      try {
        httpget.addHeader("Authorization", "Bearer " + token);
        // Type, status and range travel as request headers and the order is fixed to
        // scheduled_desc; parseResults still filters the returned entries by type and status
        // itself.
        httpget.addHeader("Type", _interviewType);
        httpget.addHeader("Status", _interviewStatus);
        httpget.addHeader("Order-by", "scheduled_desc");
        httpget.addHeader("Range", _range);

        HttpResponse response = httpclient.execute(httpget, httpcontext);
        HttpEntity entity = response.getEntity();

        responseBody = getContentFromEntity(entity);
      } catch(Exception e) {
        debugOutput.LogDebug(_context, TAG, e.getLocalizedMessage());
        // The exception message becomes the result, so onPostExecute receives error text in place
        // of a body.
        responseBody = e.getLocalizedMessage();
      }
      return responseBody;
    }

    protected String getContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
      final int READ_BUFFER_SIZE = 4096;
      InputStream in = entity.getContent();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Starts at 1 so the loop runs at least once, and read returning -1 at end of stream stops
      // it; all bytes are decoded as UTF-8 only after the loop so split characters survive.
      int n = 1;
      while(n > 0) {
        byte[] b = new byte[READ_BUFFER_SIZE];
        n = in.read(b);

        if(n > 0)
          out.write(b, 0, n);
      }
      return out.toString("UTF-8");
    }

    @Override
    protected void onPostExecute(String s) {
      // Runs on the main thread; a null result or a host-resolution message goes to
      // getInterviewsNull, and any other text, other error messages included, is handed to
      // parseResults.
      if(s == null || s.contains("Unable to resolve host")) {
        delegate.getInterviewsNull();
      } else {
        parseResults(s);
      }
    }
  }
}
