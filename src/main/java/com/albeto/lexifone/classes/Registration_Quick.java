/*
 * Carries a quick-registration request: credentials, phone, coupon, an rtts_lx fixed to
 * "3rtts1rgs" and lex_system "android". lang and app_version come from the device language and
 * GlobalData.
 */
package com.albeto.lexifone.classes;

import com.albeto.lexifone.utils.GlobalData;

public class Registration_Quick {

	public String rtts_lx;
	public String email;
	public String password;
	public String telephone_code;
	public String telephone;
	public String coupon;
	public String lex_system;
	public String lang;
    public String app_version;
	public  Registration_Quick(String emailString, String PwdString, String phonefStr, String phonenoStr, String couponStr){
		
		rtts_lx = "3rtts1rgs";
		email = emailString;
		password = PwdString;
		telephone_code = phonefStr;
		telephone = phonenoStr;
		coupon= couponStr;
		lex_system  = "android";
		// lang and app_version are read once at construction, so a later language or version
		// change needs a new object.
		lang = GlobalData.getDeviceLanguage();
        app_version = GlobalData.getInstance().getAppVersion();
	}
}
