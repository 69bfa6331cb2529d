/*
 * Holds eight public string fields of authentication data, from key and key_v2 to minimum_android;
 * any field left unassigned stays null.
 */
package com.welralin.sparkhireapilib.models.auth;

public class AuthenticationModel {
    public String key;
    public String key_v2;
    public String profile;
    public String type;
    public String code;
    public String message;
    public String reason;
    public String minimum_android;
}
