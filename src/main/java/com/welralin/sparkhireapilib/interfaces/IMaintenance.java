/*
 * Two no-argument signals: maintenance is running, or maintenance is over.
 */
package com.welralin.sparkhireapilib.interfaces;

public interface IMaintenance
{
	void maintenanceRunning();
	void maintenanceOver();
}
