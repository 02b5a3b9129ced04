/*
 * Builds the request that removes a profile telephone by phone_id. It uses type "4", the same
 * fixed rtts_lx as the other profile requests, lang "en" and lex_system "android".
 */
package com.albeto.lexifone.classes;

public class Profile_Delete_Telephone {

    public String type;
    public String rtts_lx;
    public String email;
    public String password;
    public String phone_id;
    public String lang;
    public String lex_system;

    public Profile_Delete_Telephone(String phoneIdStr, String emailStr, String PwdStr){
        type = "4";
        rtts_lx = "3rtts3prof";
        phone_id = phoneIdStr;
        lang = "en";
        lex_system = "android";
        email = emailStr;
        password = PwdStr;
    }
}
