/*
 * Asks the upload server which chunks of a resumable upload it already holds, and parses the JSON
 * replies of upload calls into model objects. checkForUploadedChunks starts a CheckResumableUpload
 * task. Its constructor copies the parameters into this object's fields, doInBackground builds and
 * sends an authenticated GET from them, and onPostExecute parses the body and passes it to the
 * delegate on the UI thread. The two public check methods instead parse a string the caller
 * already has, synchronously. The failed-upload path also notifies the delegate, while the POST
 * path only returns its result.
 */
package com.welralin.sparkhireapilib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.welralin.sparkhireapilib.interfaces.IResumableUploads;
import com.welralin.sparkhireapilib.models.upload.ResumableUploadFailedResponse;
import com.welralin.sparkhireapilib.models.upload.uploadResponseFromPOST;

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

public class ResumableUploads extends ApiBase {

    /**
     * Receives getResumableUploadsResponse from both the GET path and the failed-upload path, so
     * it must be assigned before either runs.
     */
    public IResumableUploads delegate = null;

    private String API_CALL_TYPE_UPLOAD = "upload/resumable";

    private static final String TAG = ResumableUploads.class.getSimpleName();

    /**
     * These fields are written by the CheckResumableUpload constructor and read later in
     * doInBackground. Starting a second check on the same instance before the first task builds
     * its URL therefore replaces the first task's values.
     */
    private  String _authKey;
    private  String _type;
    private  String _parent_uuid;
    private  String _file_name;
    private  long _content_length;
    private  String _content_type;
    private  int _total_chunks;
    private  int _current_chunk;
    private Context _context;

    public void checkForUploadedChunks(Context context,
                                       String authKey,
                                       String type,
                                       String parent_uuid,
                                       String file_name,
                                       long content_length,
                                       String content_type,
                                       int total_chunks,
                                       int current_chunk ) {

        //call api with resumable upload uri and device param;
        //the parsed response is passed to the delegate

        loadDevPrefs(context);
        // Returns at once; the outcome arrives later only through the delegate, as a parsed
        // response or null.
        new CheckResumableUpload(context, authKey, type, parent_uuid, file_name, content_length, content_type, total_chunks, current_chunk).execute();
    }

    /**
     *  check the response from a failed resume upload
     *
     * @param context
     * @param results the results from the failed resume upload
     * @return the parsed failed upload response
     */
    public ResumableUploadFailedResponse checkResponseFromFailedResumableUpload(Context context,
                                                                          String results) {

        loadDevPrefs(context);
        // Kept so the parse methods can log with it; they have no context parameter of their own.
        _context = context;

        return parseCheckResumableUploadsFailed(results);
    }

    /**
     * Gson turns a null or empty string into null, which is then both passed to the delegate and
     * returned. If the delegate call itself throws, the catch logs it and the already parsed value
     * is still returned.
     */
    private ResumableUploadFailedResponse parseCheckResumableUploadsFailed(String results) {

        ResumableUploadFailedResponse uploadedChunks = null;

        try {
            Gson gson = new Gson();

            debugOutput.LogDebug(_context, TAG, "parseCheckResumableUploadsFailed results: " + results);

            uploadedChunks = gson.fromJson(results, ResumableUploadFailedResponse.class);

            delegate.getResumableUploadsResponse(uploadedChunks);

        }catch(Exception ex)
        {
            debugOutput.LogDebug(_context, TAG, "parseCheckResumableUploadsFailed exception" + ex.toString());
        }

        return uploadedChunks;
    }

    /**
     *  check the response from the resume upload POST
     *
     * @param context
     * @param results the results from the resume upload POST
     * @return the POST object for subseqment uploads
     */
    public uploadResponseFromPOST checkResponseFromResumableUpload(Context context,
                                                                       String results) {

        loadDevPrefs(context);
        _context = context;

        return parsePOSTresumableUploadResponse(results);
    }

    /**
     * Unlike the other parsers this one never calls the delegate; malformed JSON only yields null
     * to the caller.
     */
    private uploadResponseFromPOST parsePOSTresumableUploadResponse(String results) {

        try {
            Gson gson = new Gson();


            debugOutput.LogDebug(_context, TAG, "parsePOSTresumableUploadResponse results: " + results);

            return gson.fromJson(results, uploadResponseFromPOST.class);

        }catch(Exception ex)
        {
            debugOutput.LogDebug(_context, TAG, "error");
            return null;
        }
    }

    /**
     * Called from onPostExecute, so the delegate always runs on the UI thread here.
     */
    private void parseGETresumableResponse(String results) {

        try {
            Gson gson = new Gson();

            debugOutput.LogDebug(_context, TAG, "parseGETresumableResponse results: " + results);

            ResumableUploadFailedResponse genericResponse = gson.fromJson(results, ResumableUploadFailedResponse.class);
            delegate.getResumableUploadsResponse(genericResponse);

        }catch(Exception ex)
        {
            debugOutput.LogDebug(_context, TAG, "parseGETresumableResponse exception" + ex.getMessage());
            // A request that failed, or a reply that isn't JSON, reaches the delegate as null.
            delegate.getResumableUploadsResponse(null);
        }

    }

    //Check Resumable Upload
    //GET upload/resumable with the upload parameters as query string
    private class CheckResumableUpload extends AsyncTask<Void,Void,String> {

        /**
         * String forms of the numeric fields, made just before the query string is assembled.
         */
        private String content_length;
        private String total_chunks;
        private String current_chunk;

        /**
         * Runs on the caller's thread, so the outer fields are set before execute() hands work to
         * the background thread.
         */
        CheckResumableUpload(Context context,
                             String authKey,
                             String type,
                             String parent_uuid,
                             String file_name,
                             long content_length,
                             String content_type,
                             int total_chunks,
                             int current_chunk) {

            _context = context;
            _authKey = authKey;
            _type = type;
            _parent_uuid = parent_uuid;
            _file_name = file_name;
            _content_length = content_length;
            _content_type = content_type;
            _total_chunks = total_chunks;
            _current_chunk = current_chunk;

        }

        /**
         * Reads in 4096-byte blocks until read returns -1, and decodes once at the end so a
         * multi-byte UTF-8 character split across two blocks stays whole. For example, a
         * 10,000-byte body is read as 4096, 4096 and 1808 bytes, then the loop ends on -1.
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

            // A fresh client per request, with the custom User-Agent applied before use.
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            new UserAgentSetup().addCustomAgentHeaderToHttpClient(httpClient);

            content_length = String.valueOf(_content_length);
            total_chunks = String.valueOf(_total_chunks);
            current_chunk = String.valueOf(_current_chunk);

            // Example: total_chunks 10 and current_chunk 3 give
            // "&total_chunks=10&current_chunk=3". Values are appended as passed; the file name is
            // encoded, so a space, & or # in it stays part of the name.
            String call = API_URL + API_VERSION + API_CALL_TYPE_UPLOAD + "?type=" + _type + "&parent_uuid=" + _parent_uuid
                    + "&file_name=" + android.net.Uri.encode(_file_name) + "&content_length=" + content_length + "&content_type=" + _content_type
                    + "&total_chunks=" + total_chunks + "&current_chunk=" + current_chunk + "&device=android";

            debugOutput.LogDebug(_context, TAG, "Resumable Uploads GET API call: " + call);

            HttpGet httpget = new HttpGet(call);

            try {

                // Basic authentication with the auth key as user name and an empty password; the
                // false flag marks it as a server header, not a proxy one.
                httpget.addHeader(BasicScheme.authenticate(
                        new UsernamePasswordCredentials(_authKey, ""),
                        "UTF-8", false));

                // Blocking network call, allowed here because doInBackground runs off the UI
                // thread.
                HttpResponse response = httpClient.execute(httpget, localContext);
                HttpEntity entity = response.getEntity();
                String results = getContentFromEntity(entity);

                return results;

            } catch (Exception e) {
                debugOutput.LogDebug(_context, TAG, e.getLocalizedMessage());
                // The error text is returned in place of a body. onPostExecute then hands it to
                // the JSON parser, whose failure reaches the delegate as null.
                return e.getLocalizedMessage();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);

            parseGETresumableResponse(results);

        }

    }
}
