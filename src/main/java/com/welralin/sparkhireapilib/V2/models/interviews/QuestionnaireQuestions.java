/*
 * Field holder for a question; the three boolean flags are package-private, unlike the public
 * fields.
 */
package com.welralin.sparkhireapilib.V2.models.interviews;

public class QuestionnaireQuestions
{
	public int id;
	public String text;
	public String type;
	public String special_type;
	boolean can_disable;
	boolean is_optionable;
	boolean is_requireable;
}
