/*
 * Stand-in for the Zendesk Support SDK, a help-desk service that can not be had here: a plain
 * replacement with the members the app calls. It keeps the help center's address and the
 * identity that the plain help and request screens show.
 */
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private String url;
    private Identity identity;

    /** Keeps the help center's address; the app and client ids are for the real service alone. */
    public void init(Context context, String url, String appId, String clientId) {
        this.url = url;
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
