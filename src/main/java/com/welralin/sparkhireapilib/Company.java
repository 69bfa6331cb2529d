/*
 * Fetches one company by its uuid. getCompany loads the API settings and starts a background GET
 * to the companies endpoint, sending the auth key as the Basic username with an empty password. A
 * reply status of 300 or above becomes an exception, whose message is returned in place of the
 * body. onPostExecute reports getCompaniesNull for a null or unresolved-host result and otherwise
 * passes the text to parseResults, which decodes it into a CompanyModel for the delegate. The
 * class also implements ICompany itself, with empty methods.
 */
package com.welralin.sparkhireapilib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welralin.sparkhireapilib.interfaces.ICompany;
import com.welralin.sparkhireapilib.models.company.CompanyModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Company extends ApiBase implements ICompany {

    private static final String TAG = Interviews.class.getSimpleName();

    private String API_CALL_TYPE = "companies/";

    public CompanyModel companyModel;
    public ArrayList<CompanyModel> arrayListCompaniesModel;

    private String _authKey;
    private String _companyUuid;

    /**
     * Set by the GetCompany constructor; later read for logging in doInBackground and
     * parseResults.
     */
    private Context _context;

    public ICompany delegate = null;

    /**
     * loadDevPrefs must run before the task starts, since doInBackground builds the URL from
     * API_URL and API_VERSION.
     */
    public void getCompany(Context context, String authKey, String companyUuid){

        loadDevPrefs(context);

        new GetCompany(context, authKey, companyUuid).execute();
    }

    private class GetCompany extends AsyncTask<Void, Void, String> {

        public GetCompany(Context context, String authKey, String companyUuid)
        {
            _context = context;
            _authKey = authKey;
            _companyUuid = companyUuid;
        }

        protected String getContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
            InputStream in = entity.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n = 1;
            while (n > 0) {
                byte[] b = new byte[4096];
                n = in.read(b);
                if (n > 0) out.write(b, 0, n);
            }
            return out.toString("UTF-8");
        }

        @Override
        protected String doInBackground(Void... params) {

            HttpClient client = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();

            // ** UserAgent
            UserAgentSetup userAgentSetup = new UserAgentSetup();
            userAgentSetup.addCustomAgentHeaderToHttpClient(client);


            // The uuid is appended directly after the call type, for example base + version +
            // "companies/" + uuid.
            String API_INTERVIEWS_URL = API_URL+API_VERSION+API_CALL_TYPE+_companyUuid;

            debugOutput.LogDebug(_context, TAG, API_INTERVIEWS_URL);

            HttpGet get = new HttpGet(API_URL+API_VERSION+API_CALL_TYPE+_companyUuid);

            try {
                // Plain Auth
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(_authKey, "");
                Header authHeader = BasicScheme.authenticate(creds, "UTF-8", false);
                get.addHeader(authHeader);

                HttpResponse response = client.execute(get, localContext);
                // Checked before the body is read, so an error reply becomes the text "HTTP
                // <code>" instead of being decoded as a company.
                failUnlessSuccessful(response);
                HttpEntity entity = response.getEntity();
                String text = getContentFromEntity(entity);

                return text;

            } catch (Exception e) {
                debugOutput.LogDebug(_context, TAG, e.getLocalizedMessage());
                return e.getLocalizedMessage();
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        protected void onPostExecute(String results) {
            // An error status such as 404 yields "HTTP 404", which lacks the host text, so it
            // reaches parseResults; Gson cannot decode it as an object, and
            // getCompaniesFailed(null) is called.
            if(results == null || results.contains("Unable to resolve host"))
            {
                delegate.getCompaniesNull();
            }
            else
            {
                parseResults(results);
            }

        }
    }

    /**
     * A successful decode is handed straight to the delegate as a local model.
     */
    private void parseResults(String result)
    {
        try {
            debugOutput.LogDebug(_context,TAG,result);
            // Use Raw Json data into the model
            Gson gson = new GsonBuilder().create();
            //Feed the JSON server result into the company model
            CompanyModel companyModel = gson.fromJson(result, CompanyModel.class);
            delegate.getCompaniesCompleteModel(companyModel);
        }
        catch ( Exception e ) {
            debugOutput.LogError(_context,TAG,e.getMessage(),e.fillInStackTrace());
            delegate.getCompaniesFailed(null);
        }


     }

    /**
     * These own ICompany methods are empty; results go to delegate, not to them.
     */
    @Override
    public void getCompaniesCompleteModel(CompanyModel companyModel) {

    }
    @Override
    public void getCompaniesCompleteArrayList(ArrayList<CompanyModel> companyArrayList) {
    }

    @Override
    public void getCompaniesFailed(CompanyModel companyModel) {

    }

    @Override
    public void getCompaniesNull() {
    }


}
