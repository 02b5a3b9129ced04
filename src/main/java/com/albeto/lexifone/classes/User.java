/*
 * Holds account data: user name, numeric id, names, email, company, password, phone details, a
 * language pair and an authorization code, all unset by default.
 */
package com.albeto.lexifone.classes;

public class User {
	public String userName;
	public int id;
	public String firstName;
	public String lastName;
	public String email;
	public String company;
	public String password;
	public String telephone_code;
	public String telephone;
	public String telephone_country;
	public String native_language;
	public String foreign_language;
	public String authorization_code;
}
