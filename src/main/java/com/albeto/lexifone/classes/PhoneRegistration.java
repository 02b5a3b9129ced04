/*
 * Carries a phone registration request. Besides the arguments, it sets lex_system to "android" and
 * reads app_version from GlobalData.
 */
package com.albeto.lexifone.classes;

import com.albeto.lexifone.utils.GlobalData;

public class PhoneRegistration {
	
	public String rtts_lx;
	public String phone_number;
	public String email;
	public String lex_system;
	public String password;
    public String app_version;
	/**
	 * app_version is read from GlobalData at construction time, so later changes there do not
	 * reach this object.
	 */
	public PhoneRegistration(String rttsString, String emailString, String PwdString, String phonenoString){
		
		rtts_lx = rttsString;
		phone_number = phonenoString;
		email  = emailString;
		lex_system= "android"; 
		password = PwdString;
        app_version = GlobalData.getInstance().getAppVersion();
	}

}
