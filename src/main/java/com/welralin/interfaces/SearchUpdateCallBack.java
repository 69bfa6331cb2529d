/*
 * Single method receiving a search string plus a second string argument.
 */
package com.welralin.interfaces;

public interface SearchUpdateCallBack {

    void getSearchStringFromFragment(String searchString,String fromFragment);

}
