/*
 * Stand-in for the Zendesk Support SDK, a help-desk service that can not be had here: a plain
 * replacement with the members the app calls. It keeps what it is given and shows plain help and
 * request screens.
 */
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private String url, appId, clientId;
    private Identity identity;

    public void init(Context context, String url, String appId, String clientId) {
        this.url = url;
        this.appId = appId;
        this.clientId = clientId;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }

    public String getUrl() {
        return url;
    }
}
