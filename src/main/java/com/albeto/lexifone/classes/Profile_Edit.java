/*
 * Builds a profile edit request with type "2". It carries the current credentials plus email_new
 * and pass_new for the replacement values.
 */
package com.albeto.lexifone.classes;

public class Profile_Edit {

    public String type;
    public String rtts_lx;
    public String email;
    public String password;
    public String user;
    public String name;
    public String lang;
    public String lex_system;
    public String email_new;
    public String pass_new;

    /**
     * The current email and password come first, then the new ones, then user and name.
     */
    public Profile_Edit(String emailStr, String PwdStr, String emailNewStr, String PwdNewStr, String userStr, String nameStr){
        type = "2";
        rtts_lx = "3rtts3prof";
        email = emailStr;
        password = PwdStr;
        email_new = emailNewStr;
        pass_new = PwdNewStr;
        user = userStr;
        name = nameStr;
        lang = "en";
        lex_system = "android";
    }
}
