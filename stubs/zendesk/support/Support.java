/*
 * Stand-in for the Zendesk Support SDK, a help-desk service that can not be had here: a plain
 * replacement with the members the app calls.
 */
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    /** Nothing to keep: the stand-in help screens read the Zendesk stand-in itself. */
    public void init(Zendesk zendesk) {
    }
}
