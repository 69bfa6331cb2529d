/*
 * Stand-in for the Zendesk Support SDK, a help-desk service that can not be had here: a plain
 * replacement with the members the app calls. It keeps what it is given and shows plain help and
 * request screens.
 */
package zendesk.core;

public interface Identity {
}
