package com.welralin.sparkhireapilib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welralin.sparkhireapilib.interfaces.IProfileJobSeeker;
import com.welralin.sparkhireapilib.models.profilejobseeker.ProfileJobSeekerModel;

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
 * Wrapper object for communicating with the Get Job Seeker Profile endpoint of the API.
 * Use this to get information about a specific job seeker.
 */
public class ProfileJobSeeker extends ApiBase implements IProfileJobSeeker {

    private static final String TAG = ProfileJobSeeker.class.getSimpleName();
    public IProfileJobSeeker delegate = null;
    private String _authKey;
    private Context _context;
    private String _profileUrl;

    /**
     * Creates and executes an asynchronous task to get profile information for a specified
     * user.
     * @param _context The context of the calling object/function
     * @param _authKey The auth key to use for this call
     * @param _profileUrl The URL to use to get the job seeker profile
     */
    public void getProfileJobSeeker(Context _context, final String _authKey, final String _profileUrl) {

        // Reloads the developer preferences before the task reads API_URL and API_VERSION.
        loadDevPrefs(_context);

        new GetProfileJobSeeker(_context, _authKey, _profileUrl).execute();
    }

    /**
     * Delegate function to parse the JSON Result. Also triggers getProfileJobseekerComplete
     * @param results The JSON string representing the results of the call.
     */
    private void parseResults(String results) {
        try {
            debugOutput.LogDebug(_context, TAG, results);

            // Deserialize the JSON received from the API
            Gson gson = new GsonBuilder().create();
            // Gson returns null for an empty body, so getProfileJobseekerComplete can be called
            // with null.
            ProfileJobSeekerModel model = gson.fromJson(results, ProfileJobSeekerModel.class);

            delegate.getProfileJobseekerComplete(model);

        }
        catch(Exception ex) {
            debugOutput.LogError(_context, TAG, ex.getMessage(), ex.fillInStackTrace());
            // Called for bodies that fail to deserialize, including failure text returned by
            // doInBackground.
            delegate.getProfileJobseekerFailed();
        }
    }

    /**
     * Asynchronous task to make the actual API call. 
     */
    private class GetProfileJobSeeker extends AsyncTask<Void, Void, String> {

        /**
         * Constructor
         */
        public GetProfileJobSeeker(Context _context, String _authKey, String _profileUrl) {

            // The arguments are written to the outer instance's fields, so overlapping calls on
            // one instance overwrite each other's URL, key and context.
            ProfileJobSeeker.this._context = _context;
            ProfileJobSeeker.this._authKey = _authKey;
            ProfileJobSeeker.this._profileUrl = _profileUrl;
        }

        /**
         * Function to read the passed HTTP entity and convert to a string.
         * @param httpEntity The entitty to convert
         */
        protected String getContentFromEntity(HttpEntity httpEntity) throws IllegalStateException, IOException {
            InputStream in = httpEntity.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Set to 1 only so the loop runs once. read() returns -1 at end of stream.
            int n = 1;
            while (n > 0) {
                byte[] b = new byte[4096];
                n = in.read(b);
                // The 4096-byte chunks are collected and decoded once, as UTF-8.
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

            debugOutput.LogDebug(_context, TAG, _profileUrl);

            // The profile URL's version segment is replaced by the configured one before API_URL
            // is put in front. The field keeps the rewritten path.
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
            } catch (Exception ex) {

                //Error communicating with remote server
                return ex.getLocalizedMessage();
            }
        }


        /**
         * Runs after API call is made and response is recieved.
         * @param result Result from calling the method above to communicate with the server.
         */
        protected void onPostExecute(String result) {

            // Pass results to delegate 
            if(result != null) {
                parseResults(result);
            }
            else {
                delegate.getProfileJobseekerNull();
            }

        }
    }

    /**
     * These interface methods have empty bodies. Results always go to the delegate field, never to
     * these methods directly.
     */
    @Override
    public void getProfileJobseekerComplete(ProfileJobSeekerModel profileJobSeekerModel) {
    }

    @Override
    public void getProfileJobseekerFailed() {

    }

    @Override
    public void getProfileJobseekerNull() {

    }
}
