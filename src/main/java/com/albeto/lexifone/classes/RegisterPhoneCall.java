/*
 * Carries the settings sent with a call: credentials, call type, callout number, ani, languages,
 * access number and app version. rtts_lx is always "set_call_settings".
 */
package com.albeto.lexifone.classes;

public class RegisterPhoneCall {

    public String password;
    public String email;
    public String callType;
    public String calloutNumber;
    public String ani;
    public String nativeLanguage;
    public String foreignLanguage;
    public String lex_system;
    public String accessNumber;
    public String userAgent;
    public String applicationVersion;
    public String rtts_lx;

    /**
     * The parameter order differs from the field order: email precedes password and the callout
     * number precedes the call type. versionStr fills applicationVersion and anistr fills ani.
     */
    public RegisterPhoneCall(String EmailStr, String PwdStr, String calloutNumberStr, String  callTypeStr,
                             String nativelanguageStr, String foreignlanguageStr, String anistr, String versionStr,
                             String accessnumstr) {

        // userAgent is "Android" here while lex_system is never assigned and stays null.
        rtts_lx = "set_call_settings";
        password = PwdStr;
        email = EmailStr;
        callType = callTypeStr;
        calloutNumber = calloutNumberStr;
        ani = anistr;
        nativeLanguage = nativelanguageStr;
        foreignLanguage = foreignlanguageStr;
        userAgent = "Android";
        applicationVersion = versionStr;
        accessNumber = accessnumstr;

    }


}
