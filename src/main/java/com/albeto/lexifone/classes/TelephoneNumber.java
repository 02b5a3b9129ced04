/*
 * Holds one profile telephone with its language pair and phone details; the strings start empty
 * while both languages start null.
 */
package com.albeto.lexifone.classes;

public class TelephoneNumber {

	public LanguageWithFlag native_lang;
	public LanguageWithFlag foreign_lang;
	public String phone_code = "";
	public String phone = "";
	public String telephone = "";
	public String code = "";
	public String firstname = "";
	public String lastname = "";
	public String phone_id = "";
}
