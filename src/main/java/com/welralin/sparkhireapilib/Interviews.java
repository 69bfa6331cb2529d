/*
 * Fetches the user's interviews with an authenticated GET, parses the JSON array into
 * InterviewsModel objects and filters them on the client by type and status before handing them to
 * delegate. getInterviews loads the developer preferences and starts a GetInterviews AsyncTask.
 * Its constructor stores the key, range, type, status, search text and refresh flag in this
 * instance's fields. doInBackground builds the URL, adding a search query parameter when the
 * search text is non-empty, and sends type, status, ordering and range as headers. onPostExecute
 * on the UI thread passes the text to parseResults, which reads those same fields to choose its
 * filter, or reports getInterviewsNull.
 */
package com.welralin.sparkhireapilib;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welralin.sparkhireapilib.interfaces.IInterviews;
import com.welralin.sparkhireapilib.models.interviews.InterviewsModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Interviews extends ApiBase implements IInterviews {

    private static final String TAG = Interviews.class.getSimpleName();

    /**
     * Receives every result on the UI thread and is called without a null check.
     */
    public IInterviews delegate = null;

    /**
     * Empty interface implementations; results go to delegate, not to these.
     */
    public void getInterviewsCompleteArrayList(
            ArrayList<InterviewsModel> arrayListInterviewsModel,
            int totalItems, boolean refreshTheList) {
    }

    public void getInterviewsCompleteModel(InterviewsModel interviewsModel) {
    }

    public void getInterviewsFailed(InterviewsModel interviewsModel,
                                    String errorMessage) {
    }

    public void getInterviewsNull() {
    }

    /**
     * Set first to the number of parsed interviews, then overwritten with the count after
     * filtering, which is the value delegate receives.
     */
    private int totalItems;
    /**
     * Not used in the request; only echoed back to getInterviewsCompleteArrayList.
     */
    private boolean _refreshTheList;

    private String API_CALL_TYPE = "interviews";
    /**
     * After a parse, holds the last element of the array; an empty array leaves its earlier value,
     * which starts as null.
     */
    public InterviewsModel interviewsModel;
    public ArrayList<InterviewsModel> arrayListInterviewsModel;
    private Context _context;

    private String _authKey, _range, _interviewType, _interviewStatus,
            _interviewQuery;

    /**
     * Returns at once. range is sent verbatim as the Range header and the search text as a query
     * parameter; type and status go out as headers and are used again for client-side filtering.
     */
    public void getInterviews(Context context, String authKey, String range,
                              String interviewType, String interviewStatus, String interviewQuery,
                              boolean refreshTheList) {
        loadDevPrefs(context);
        new GetInterviews(context, authKey, range, interviewType,
                interviewStatus, interviewQuery, refreshTheList).execute();
    }// GET INTERVIEWS

    private void parseResults(String json) {
        try {
            debugOutput.LogDebug(_context, TAG, json);
            Gson gson = new Gson();

            // A body that is not a JSON array, including an exception message passed on from
            // doInBackground, makes the parser or getAsJsonArray throw, ending in
            // getInterviewsFailed with the raw text.
            JsonElement element = new JsonParser().parse(json);
            JsonArray interviewsArray = element.getAsJsonArray();
            totalItems = interviewsArray.size();

            arrayListInterviewsModel = new ArrayList<InterviewsModel>();
            for (JsonElement interviewJson : interviewsArray) {

                // Each element is mapped on its own; the field keeps the last one, which
                // getInterviewsCompleteModel later receives.
                interviewsModel = gson.fromJson(interviewJson, InterviewsModel.class);
                arrayListInterviewsModel.add(interviewsModel);
            }// FOR LOOP

            debugOutput.LogDebug(_context, TAG, "getInterviewsComplete");

            // Holds the filtered result; in the pass-through cases it is replaced by the full list
            // itself, so delegate then gets the same object as arrayListInterviewsModel.
            ArrayList<InterviewsModel> newInterviewModel = new ArrayList<InterviewsModel>();

            // A type counts only if it is one_way or live, a status only if it is one of the five
            // listed; both known keeps interviews matching both, type alone keeps that type,
            // status alone keeps that status, neither keeps all. E.g. type live and status
            // completed over [live/completed, live/requested, one_way/completed] keeps one item;
            // with status pending instead, the first two.
            if (_interviewType != null) {
                if (_interviewType.equals("one_way")
                        || _interviewType.equals("live")) {
                    if (_interviewStatus != null) {
                        if (_interviewStatus.equals("requested")
                                || _interviewStatus.equals("accepted")
                                || _interviewStatus.equals("completed")
                                || _interviewStatus.equals("expired")
                                || _interviewStatus.equals("canceled")) {
                            for (int i = 0; i < arrayListInterviewsModel.size(); i++) {
                                InterviewsModel interview = arrayListInterviewsModel
                                        .get(i);

                                // A model whose type or status field is null throws here, sending
                                // the whole call to the catch and getInterviewsFailed.
                                if (interview.type.equals(_interviewType)
                                        && interview.status.equals(_interviewStatus))
                                    newInterviewModel.add(interview);
                            }// for i < array size
                        } else {
                            for (int i = 0; i < arrayListInterviewsModel.size(); i++) {
                                InterviewsModel interview = arrayListInterviewsModel
                                        .get(i);

                                if (interview.type.equals(_interviewType))
                                    newInterviewModel.add(interview);

                            }// for i < array size
                        }// Else
                    }// If Status != null
                    else {
                        for (int i = 0; i < arrayListInterviewsModel.size(); i++) {
                            InterviewsModel interview = arrayListInterviewsModel
                                    .get(i);
                            if (interview.type.equals(_interviewType))
                                newInterviewModel.add(interview);
                        }// for i < array size
                    }// else at the end of the IF

                }// Type 1 Way and Live
                else if (_interviewStatus != null) {
                    // An unrecognized type is ignored and only a known status narrows the list;
                    // e.g. type other with status expired keeps just the expired interviews.
                    if (_interviewStatus.equals("requested")
                            || _interviewStatus.equals("accepted")
                            || _interviewStatus.equals("completed")
                            || _interviewStatus.equals("expired")
                            || _interviewStatus.equals("canceled")) {
                        for (int i = 0; i < arrayListInterviewsModel.size(); i++) {
                            InterviewsModel interview = arrayListInterviewsModel
                                    .get(i);
                            if (interview.status.equals(_interviewStatus)) {
                                newInterviewModel.add(interview);
                            }
                        }
                    } else
                        // Unknown status, so return all Interviews
                        newInterviewModel = arrayListInterviewsModel;
                }// Else Status != null
                else
                    newInterviewModel = arrayListInterviewsModel;

            }// At the end of TypeInterview != null
            else {
                // InterviewType == null
                if (_interviewStatus != null) {
                    // With no type, the same status-only filter applies, and an unknown or null
                    // status keeps the whole list.
                    if (_interviewStatus.equals("requested")
                            || _interviewStatus.equals("accepted")
                            || _interviewStatus.equals("completed")
                            || _interviewStatus.equals("expired")
                            || _interviewStatus.equals("canceled")) {
                        for (int i = 0; i < arrayListInterviewsModel.size(); i++) {
                            InterviewsModel interview = arrayListInterviewsModel
                                    .get(i);
                            if (interview.status.equals(_interviewStatus)) {
                                newInterviewModel.add(interview);
                            }
                        }
                    } else
                        // Unknown status, so return all Interviews
                        newInterviewModel = arrayListInterviewsModel;
                } else
                    // Interview Status is null so need to return the whole
                    // arrayListInterviewsModel
                    newInterviewModel = arrayListInterviewsModel;
            }// Type == null

            // Reports the filtered count, not the size of the server's array.
            totalItems = newInterviewModel.size();
            // Sent before the list; the model is the last parsed element, not necessarily one the
            // filter kept.
            delegate.getInterviewsCompleteModel(interviewsModel);
            delegate.getInterviewsCompleteArrayList(newInterviewModel,
                    totalItems, _refreshTheList);
        }// try
        catch (Exception e) {
            debugOutput.LogError(_context, TAG, e.getMessage(),
                    e.fillInStackTrace());
            e.printStackTrace();
            // The raw response or exception text is passed as the error message, and the model
            // argument is always null here.
            delegate.getInterviewsFailed(null, json);
        }// catch
    }// parseResults

    private class GetInterviews extends AsyncTask<Void, Void, String> {

        /**
         * Stores every argument in the outer fields, where parseResults later reads type, status
         * and the refresh flag; a later task on the same instance overwrites them.
         */
        public GetInterviews(Context context, String authKey, String range,
                             String interviewType, String interviewStatus,
                             String interviewQuery, boolean refreshTheList) {
            _context = context;
            _authKey = authKey;
            _range = range;
            _interviewType = interviewType;
            _interviewStatus = interviewStatus;
            _interviewQuery = interviewQuery;
            _refreshTheList = refreshTheList;
        }

        /**
         * Reads up to 4096 bytes per call until read returns -1 or 0, and decodes the whole buffer
         * as UTF-8 only at the end, so multi-byte characters split across reads stay intact.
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
            }// WHILE
            return sb.toString("UTF-8");
        }// getContentFromEntity

        @Override
        protected String doInBackground(Void... arg0) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget;
            HttpContext httpContext = new BasicHttpContext();
            HttpResponse response;
            String responseString = "";
            String API_CALL = "";

            new UserAgentSetup().addCustomAgentHeaderToHttpClient(httpclient);

            // Null and empty search text both give the plain collection URL; otherwise Uri.Builder
            // appends an encoded search parameter, e.g. "sales lead" becomes ?search=sales%20lead.
            if (_interviewQuery != null) {
                if (!_interviewQuery.equals("")) {
                    Uri.Builder builder = Uri
                            .parse(API_URL + API_VERSION + API_CALL_TYPE)
                            .buildUpon();
                    builder = builder.appendQueryParameter("search",
                            _interviewQuery);
                    Uri uri = builder.build();
                    API_CALL = uri.toString();
                    debugOutput.LogDebug(_context, TAG, "Running API_CALL="
                            + API_CALL);
                } else
                    API_CALL = API_URL + API_VERSION + API_CALL_TYPE;
            } else
                API_CALL = API_URL + API_VERSION + API_CALL_TYPE;

            httpget = new HttpGet(API_CALL);
            try {
                httpget.addHeader(BasicScheme.authenticate(
                        new UsernamePasswordCredentials(_authKey, ""), "UTF-8",
                        false));
                // The filter values also go to the server as headers, with a fixed scheduled_desc
                // ordering; the client-side filter in parseResults applies whatever the server
                // returns.
                httpget.addHeader("Type", _interviewType);
                httpget.addHeader("Status", _interviewStatus);
                httpget.addHeader("Order-by", "scheduled_desc");
                httpget.addHeader("Range", _range);

                response = httpclient.execute(httpget, httpContext);
                // Whatever body the server returns is passed on, whatever its status code.
                responseString = getContentFromEntity(response.getEntity());
            } catch (Exception e) {
                debugOutput.LogDebug(_context, TAG, e.getLocalizedMessage());
                // On failure the result is the exception's message, so onPostExecute can detect
                // the host-resolution text; a null message gives a null result.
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
            // Only a null result or one containing "Unable to resolve host" leads to
            // getInterviewsNull; other exception messages reach parseResults and end in
            // getInterviewsFailed.
            if (result != null) {
                if (!result.contains("Unable to resolve host"))
                    parseResults(result);
                else
                    delegate.getInterviewsNull();
            } else
                delegate.getInterviewsNull();
        }// Post Execute
    }// GetInterviews
}
