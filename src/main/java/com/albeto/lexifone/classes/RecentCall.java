/*
 * Holds one recent-call entry: the route, number, duration and date, plus the call type, number
 * type, calling number and language pair.
 */
package com.albeto.lexifone.classes;

public class RecentCall {

	public String id;
	public String callvia;
	public String contactNumber;
	public String duration;
	public String callDate;
	
	// Additional information from the servers
	public String callType;	// in/out
	public String numType;	// cell phone or land line
	public String callingNumber; 
	public String nativeLanguage;
	public String foreignLanguage;

	/**
	 * All ten fields start as empty strings, so reads never see null until a field is reassigned.
	 */
	public RecentCall(){
        id = "";
        callvia ="";
        contactNumber= "";
        duration = "";
        callDate = "";
        callType = "";
        numType = "";
        callingNumber = "";
        nativeLanguage = "";
        foreignLanguage = "";


    }
}
