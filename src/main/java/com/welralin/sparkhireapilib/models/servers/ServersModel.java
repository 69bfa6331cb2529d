/*
 * Plain holder for one server entry's domain, live app name and ping value, all kept as strings.
 */
package com.welralin.sparkhireapilib.models.servers;

public class ServersModel {
    public String domain;
    public String live_app_name;
    public String ping;
}
