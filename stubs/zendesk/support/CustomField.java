/*
 * Stand-in for the Zendesk Support SDK, a help-desk service that can not be had here: a plain
 * replacement with the members the app calls. It keeps what it is given and shows plain help and
 * request screens.
 */
package zendesk.support;

import java.io.Serializable;

public class CustomField implements Serializable {

    public final Long id;
    public final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }
}
