/*
 * Builds a User-Agent of "Spark Hire/" plus the app version plus the system's http.agent, and sets
 * it on an HttpClient. The version is static, shared by all instances.
 */
package com.welralin.sparkhireapilib;

import org.apache.http.client.HttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class UserAgentSetup {

    private static String appVersion;

    public static void setAppVersion(String version){
        appVersion = version;
    }

    private String getDefaultUserAgent() {
        return System.getProperty("http.agent");
    }

    private String getCustomUserAgentString() {
        // Without setAppVersion the value is null; with "2.1" it is "Spark Hire/2.1 " followed by
        // http.agent.
        if(appVersion != null) {
            return "Spark Hire/" + appVersion + " " + getDefaultUserAgent();
        } else {
            return null;
        }
    }

    public HttpClient addCustomAgentHeaderToHttpClient(HttpClient client){
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, getCustomUserAgentString());
        return client;
    }

}
