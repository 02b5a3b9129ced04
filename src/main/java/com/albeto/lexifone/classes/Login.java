/*
 * Carries login fields; the constructor fills all of them except app_version and sets lex_system
 * to "android".
 */
package com.albeto.lexifone.classes;

public class Login {

	public String rtts_lx;
	public String email;
	public String password;
	public String lex_system;
	public String phone_number;
    public String app_version;
	
	
	public Login(String rttsStr, String EmailStr, String PasssStr, String phoneStr){
        rtts_lx = rttsStr;
		password = PasssStr;
		email = EmailStr;
        phone_number = phoneStr;
		lex_system = "android";
	}
	
	
}
