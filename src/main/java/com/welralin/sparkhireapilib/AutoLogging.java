/*
 * Handles diagnostic logging tied to a user, an interview and a question. getAutoLogging writes
 * those identifiers and the message to the debug log. The inner GetAutoLogging task holds a path
 * that sends the same values as a JSON object to a fixed logging address. Its constructor copies
 * the values into this object's fields, which doInBackground then reads.
 */
package com.welralin.sparkhireapilib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welralin.common.debugger.DebugOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AutoLogging {

    private static final String TAG = AutoLogging.class.getSimpleName();

    private String mUserUUID;
    private String mInterviewUUID;
    private String mQuestionUUID;
    private String mMessage;

    private DebugOutput debugOutput = new DebugOutput();

    private Context mContext;

    // ** Client Version
    public static String appVersion;


    

    /**
     * Writes one debug line with the message and the three identifiers.
     */
    public void getAutoLogging(Context context, String userUUID,String interviewUUID, String questionUUID, String msg)
    {
        debugOutput.LogDebug(context, TAG, "msg= "+ msg +"userUUID=" + userUUID +" interviewUUID=" + interviewUUID +" questionUUID=" + questionUUID);
    }

    private class GetAutoLogging extends AsyncTask<Void, Void, String> {

        public GetAutoLogging(Context context, String userUUID,String interviewUUID, String questionUUID, String msg)
        {
            mContext = context;
            mUserUUID = userUUID;
            mInterviewUUID = interviewUUID;
            mQuestionUUID = questionUUID;
            mMessage = msg;
        }

        /**
         * Bytes are collected first and decoded once at the end, so a UTF-8 character split across
         * two 4096-byte reads still decodes correctly.
         */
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

            // The address is fixed here rather than built from API settings; this class does not
            // extend ApiBase.
            String URL = "https://www.hiring-app.example/logging/mobile/android";

            debugOutput.LogDebug(mContext, TAG, URL);

            HttpPost post = new HttpPost(URL);

            try {

                //JSON building
                Map<String,String> paramsMap = new HashMap<String,String>();
                // The question identifier is sent under the key video_uuid, and the message under
                // data.
                paramsMap.put("user_uuid", mUserUUID);
                paramsMap.put("interview_uuid", mInterviewUUID);
                paramsMap.put("video_uuid", mQuestionUUID);
                paramsMap.put("data", mMessage);

                Gson gson = new GsonBuilder().create();
                String mapToJson = gson.toJson(paramsMap, Map.class);

                StringEntity se = new StringEntity(mapToJson);

                // Marks the body as JSON, so the server reads it as a JSON object rather than as
                // form fields.
                se.setContentType(new BasicHeader("Content-Type", "application/json"));

                post.setEntity(se);

                HttpResponse response = client.execute(post, localContext);
                HttpEntity entity = response.getEntity();
                String text = getContentFromEntity(entity);
                return text;
            } catch (Exception e) {
                return e.getLocalizedMessage();
            }
        }

    }
}
