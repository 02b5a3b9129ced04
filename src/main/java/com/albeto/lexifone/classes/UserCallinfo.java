/*
 * Carries a user's call info: call type, the user's phone, the called number and the access
 * number. rtts_lx is fixed to "3rtts7uci", lang to "en" and lex_system to "android".
 */
package com.albeto.lexifone.classes;

public class UserCallinfo {

	public String call_type;
    public String rtts_lx;
	public String user_phone;
	public String phone_call;
	public String access_number;
	public String lang;
	public String lex_system;

    /**
     * ContactNumberStr fills phone_call, and accessNum fills access_number.
     */
    public UserCallinfo(String callTypeStr, String usrphoneStr, String ContactNumberStr, String accessNum){

	call_type = callTypeStr;
	rtts_lx = "3rtts7uci";
		user_phone =usrphoneStr;
		phone_call = ContactNumberStr;
		access_number = accessNum;
		lang = "en";
		lex_system = "android";
	}
}
