/*
 * Carries the SMS code check for a phone: rtts_lx, credentials, phone number and the received
 * code. lex_system is always "android".
 */
package com.albeto.lexifone.classes;

public class SmsConfirmation {
	
	public String rtts_lx;
	public String phone_number;
	public String email;
	public String lex_system;
	public String password;
	public String sms_code;
	
	/**
	 * The phone number argument comes before the SMS code, the reverse of the field order.
	 */
	public SmsConfirmation(String rttsString, String emailString, String PwdString, String phonenoString, String smsString){
		
		rtts_lx = rttsString;
		phone_number = phonenoString;
		email  = emailString;
		lex_system= "android"; 
		password = PwdString;
		sms_code = smsString;
	}
}
