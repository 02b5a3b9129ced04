/*
 * Carries a full registration request: user, credentials, personal and company details, phone data
 * and a language pair. lex_system is always "android".
 */
package com.albeto.lexifone.classes;

public class Registration {
	
	public String rtts_lx;
	public String user;
	public String password;
	public String email;
	public String firstname;
	public String lastname;
	public String company;
	public String telephone_code;
	public String telephone;	
	public String code;
	
	public String native_language;
	public String foreign_language;
	public String telephone_country; 
	
	public String lex_system;
	
	
	/**
	 * The thirteen string arguments are copied one-to-one into the field at the same position.
	 * Callers must match this order exactly, because every parameter has the same type and a swap
	 * still compiles.
	 */
	public Registration(String rttsString,
						String userString,
						String pwdString, 
						String emailString, 
						String firststring, 
						String lastString,
						String companyString, 
						String telephonecodeString, 
						String telephoneString, 
						String codeString, 
						String nativeString, 
						String foreignString, 
						String telephonecountry){
		
		rtts_lx= rttsString;

		user = userString;
		password = pwdString;
		email = emailString;
		firstname = firststring;
		lastname = lastString;
		company = companyString;
		telephone_code = telephonecodeString;
		telephone = telephoneString;
		code = codeString;
		
		native_language = nativeString;
		foreign_language = foreignString;
		telephone_country  = telephonecountry;
		
		lex_system = "android";
	}

}
