package com.welralin.sparkhireapilib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welralin.sparkhireapilib.interfaces.IProfileCompany;
import com.welralin.sparkhireapilib.models.profilecompany.ProfileCompanyModel;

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
 * Wrapper object for communicating with the Get Company Profile endpoint of the API.
 */
public class ProfileCompany extends ApiBase {

    private static final String TAG = ProfileCompany.class.getSimpleName();
    public IProfileCompany delegate = null;
    private String _authKey;
    private Context _context;
    private String _profileUrl;

    /**
     * Creates and executes an asynchronous task to get the company profile information.
     * @param _context The context of the calling object/function
     * @param _authKey The auth key to use for this call
     * @param _profileUrl The URL to use to get the company profile
     */
    public void getProfileCompany(Context _context, final String _authKey, final String _profileUrl) {

        // Reloads the developer preferences so the task below builds its URL from the current
        // API_URL and API_VERSION.
        loadDevPrefs(_context);

        new GetProfileCompany(_context, _authKey, _profileUrl).execute();
    }

    /**
     * Delegate function to parse the JSON Result. Also triggers getProfileCompanyComplete
     * @param results The JSON string representing the results of the call.
     */
    private void parseResults(String results) {

        debugOutput.LogDebug(_context, TAG, results);

        try {
            // Deserialize the JSON received from the API
            Gson gson = new GsonBuilder().create();
            // Gson returns null for an empty body, so the delegate can receive a null model
            // without any exception being thrown.
            ProfileCompanyModel model = gson.fromJson(results, ProfileCompanyModel.class);

            delegate.getProfileCompanyComplete(model);
        }
        catch(Exception ex) {
            debugOutput.LogDebug(_context, TAG, "parseResults exception:" + ex.toString());
            // Both malformed JSON and a failure message returned by doInBackground end up here.
            delegate.getProfileCompanyNull();
        }
    }

    /**
     * Asynchronous task to make the actual API call. 
     */
    private class GetProfileCompany extends AsyncTask<Void, Void, String> {

        /**
         * Constructor
         */
        public GetProfileCompany(Context _context, String _authKey, String _profileUrl) {

            // The task stores its arguments in the outer object's fields. Two calls running at
            // once on the same instance therefore share one URL, key and context.
            ProfileCompany.this._context = _context;
            ProfileCompany.this._authKey = _authKey;
            ProfileCompany.this._profileUrl = _profileUrl;
        }

        /**
         * Function to read the passed HTTP entity and convert to a string.
         * @param httpEntity The entitty to convert
         */
        protected String getContentFromEntity(HttpEntity httpEntity) throws IllegalStateException, IOException {
            InputStream in = httpEntity.getContent();      
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Starts at 1 only so the loop is entered. read() returns -1 at end of stream, which
            // ends the loop.
            int n = 1;
            while (n>0) {
                byte[] b = new byte[4096];
                n =  in.read(b);
                // The bytes are collected and decoded once, as UTF-8.
                if (n>0) out.write(b, 0, n);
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

            debugOutput.LogDebug(_context, TAG, _profileUrl);

            // Replace the API version in the URL with the configured one
            _profileUrl = _profileUrl.replace("/v1.0/", API_VERSION);

            HttpGet httpGet = new HttpGet(API_URL + _profileUrl);

            debugOutput.LogDebug(_context, TAG, API_VERSION);
            debugOutput.LogDebug(_context, TAG, API_URL);
            debugOutput.LogDebug(_context, TAG, _profileUrl);

            try {

                // Add the stored auth key and return the contents of the response from the API.
                httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(_authKey, ""), "UTF-8", false));
                HttpResponse response = httpClient.execute(httpGet, localContext);
                HttpEntity entity = response.getEntity();
                String responseText = getContentFromEntity(entity);

                return responseText;
                }
                catch(Exception ex) {
                //Error communicating with remote server
                return ex.getLocalizedMessage();
                }
            }

            /**
         * Runs after API call is made and response is recieved.
         * @param result Result from calling the method above to communicate with the server.
         */
        protected void onPostExecute(String result) {
            // Parse and use results here
            if(result != null) {

                parseResults(result);
            } else {

                delegate.getProfileCompanyNull();
            }
        }
    }
}
