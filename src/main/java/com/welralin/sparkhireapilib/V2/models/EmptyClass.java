/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.welralin.sparkhireapilib.V2.models;

public class EmptyClass {}
