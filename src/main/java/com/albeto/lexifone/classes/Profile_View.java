/*
 * Builds the profile view request with type "1"; the other profile request classes use types 2 to
 * 5 for edit, telephone edit, delete and add.
 */
package com.albeto.lexifone.classes;

public class Profile_View {

	public String type;
	public String rtts_lx;
	public String email;
	public String password;
	public String lex_system;
	public String lang;

	
	public Profile_View(String EmailStr, String PwdStr){
		type = "1";
        rtts_lx = "3rtts3prof";
		email = EmailStr;
        password = PwdStr;
		lex_system = "android";
		lang= "en";
	}
}
