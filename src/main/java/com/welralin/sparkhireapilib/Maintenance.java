package com.welralin.sparkhireapilib;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welralin.sparkhireapilib.interfaces.IMaintenance;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Singleton class used to check if we're in 'maintenance mode'. 
 * <p/>
 * Maintenance mode is indicated when the API server returns a 503 status code with a
 * reason of 'maintenance'.
 */
public class Maintenance extends ApiBase {

    private static final String TAG = Maintenance.class.getSimpleName();

    /**
     * Are we in maintenance mode?
     */
    public static boolean inMaintenance = false;

    /**
     * Reference to this object's instance, for singleton behavior.
     */
    private static Maintenance instance = new Maintenance();

    /**
     * Delegate used when checking for maintenance mode.
     */
    public IMaintenance delegate = null;

    /**
     * Delegate used when actually doing a maintenance call from within an Activity.
     */
    public IMaintenance activity_delegate = null;

    /**
     * Private constructor for singleton behavior.
     */
    private Maintenance() {
        super();
    }

    /**
     * Returns the single instance of this object.
     */
    private RequestQueue requestQueue;

    public static Maintenance getInstance(){
        return instance;
    }

    /**
     * Checks to see if we're currently in maintenance mode by hitting the interviews endpoint, 
     * passing no username/password. Expects a 401 if we're not in maintenance, a 503 if we are.
     * <p/>
     * If we were in maintenance mode, a 401 is received and the activity delegate isn't null,
     * will trigger the maintenanceOver() callback.
     * @param _context The context of the calling object/function
     */
    public void getMaintenance(final Context _context) {
        // Reloads the developer preferences before API_URL and API_VERSION are read, so each check
        // uses the current settings.
        loadDevPrefs(_context);

        debugOutput.LogDebug(_context, TAG, "running getMaintenance");

        // One request queue serves every check, so its worker threads are started once.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_context.getApplicationContext());
        }

        // No credentials are sent, so a live server answers 401 and a server in maintenance
        // answers 503. Volley delivers both through onErrorResponse, not onResponse.
        String url = API_URL + API_VERSION + "interviews";

        debugOutput.LogDebug(_context, TAG, "API_URL= " + API_URL);
        debugOutput.LogDebug(_context, TAG, "API_VERSION= " + API_VERSION);
        debugOutput.LogDebug(_context, TAG, "url= " + url);

        // Start listening for the response
        StringRequest stringRequest = new StringRequest (Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                debugOutput.LogDebug(_context, TAG, "response= " + response);

                // Parse the response
                parseResults(response, _context);
                }
            }, 
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                if(error != null)
                    debugOutput.LogDebug(_context, TAG, "response= " + error.toString());
                else
                    debugOutput.LogDebug(_context, TAG, "Error parsing null error response from Volley");

                // Only replies that reached the server carry a status code. Timeouts and
                // connection failures have no networkResponse and are ignored here.
                if(error != null && error.networkResponse != null) {
                    String body;
                    //get response body and parse with appropriate encoding
                    if(error.networkResponse.data!=null) {
                        try {
                            // UTF-8 is always supported by Java, so the fallback to an empty body
                            // is not expected in practice.
                            body = new String(error.networkResponse.data,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            body = "";
                        }
                    }
                    else
                        body = "";

                    //check for a 401, which means we're done with maintenance mode
                    if(inMaintenance) {
                        // Maintenance is only reported as over when an activity delegate exists.
                        // Without one the flag stays true and later 401s keep reaching this
                        // branch.
                        if(error.networkResponse.statusCode == 401) {
                            if(activity_delegate != null) {
                                inMaintenance = false;
                                activity_delegate.maintenanceOver();
                            }
                        }
                    }

                    //check for a 503, indicating we're in maintenance mode
                    if(!inMaintenance) {
                        // Runs after the 401 check, which can just have cleared the flag. A 401
                        // never matches here, so one reply cannot both end and start maintenance.
                        if(error.networkResponse.statusCode == 503)
                            parseResults(body, _context);
                    }               
                }

                }
            }
        );
        // Uses a 10000 ms timeout, 1 retry and a backoff multiplier of 1.0. The retry's timeout
        // grows by 10000 × 1.0, so the second attempt waits 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Parses the results from the getMaintenance() call. Parses the returned JSON object 
     * and checks that it says 'maintenance' in the 'reason' key.
     * @param results The JSON-formatted string that was returned from the server.
     */
    private void parseResults(String results, Context _context) {
        try {
            debugOutput.LogDebug(_context, TAG, "results=" + results);
            JSONObject jsonResults = new JSONObject(results);
            debugOutput.LogDebug(_context, TAG, "parsed JSON");

            // getString throws if "reason" is missing, and a non-JSON body fails the constructor.
            // Both end in the catch below without changing the flag.
            if(jsonResults.getString("reason").equals("maintenance")) {
                debugOutput.LogDebug(_context, TAG, "delegate maintenanceRunning called from APILib");
                // Only the first switch into maintenance calls maintenanceRunning, so repeated
                // 503s do not call it again. With no delegate the flag is not set at all.
                if(delegate != null && !inMaintenance) {
                    debugOutput.LogDebug(_context, TAG, "delegate not null");
                    inMaintenance = true;
                    delegate.maintenanceRunning();
                }
                else {
                    // Also reached when maintenance mode is already on; in that case the flag and
                    // callbacks are left as they are.
                    debugOutput.LogDebug(_context, TAG, "delegate null");
                }
            }
        }
        catch(Exception e) {
            debugOutput.LogDebug(_context, TAG, e.toString());
        }
    }
}
