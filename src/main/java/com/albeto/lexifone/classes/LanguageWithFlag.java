/*
 * Holds one language entry with id, status, code, flag iso, name and a check status.
 */
package com.albeto.lexifone.classes;

public class LanguageWithFlag {
	public int id;
	public int status;
	public String code;
	public String flag_iso;
	public String name;
	public int check_status;
}
