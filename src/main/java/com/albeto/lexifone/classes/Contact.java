/*
 * Holds one contact with name, number, a language pair, and access and non-access numbers.
 */
package com.albeto.lexifone.classes;

public class Contact {
	public String id;
	public String name;
	public String number;
	public String native_lang;
	public String foreign_lang;
	public String access_number;
	public String non_access_number;
	
	/**
	 * id is not set here and stays null until assigned; the other six fields start as empty
	 * strings.
	 */
	public Contact() {
		name = "";
		number = "";
		native_lang = "";
		foreign_lang = "";
		access_number = "";
		non_access_number = "";
	}
	
	@Override
	public String toString() {
		return "id=" + id + "; name=" + name + "; number=" + number  + "; native_lang="
				+ native_lang + "; foreign_lang=" + foreign_lang
				+ "; access_number=" + access_number + "; non_access_number="
				+ non_access_number;
	}
}
