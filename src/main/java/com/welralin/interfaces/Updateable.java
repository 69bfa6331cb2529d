/*
 * Single no-argument, no-result method named update for implementers to define.
 */
package com.welralin.interfaces;

public interface Updateable {
    public void update();
}
