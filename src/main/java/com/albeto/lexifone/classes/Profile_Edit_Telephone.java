/*
 * Builds the request that edits a stored profile telephone, using type "3". It has the same fields
 * as the add request plus phone_id, which names the entry to change.
 */
package com.albeto.lexifone.classes;

public class Profile_Edit_Telephone {

    public String type;
    public String rtts_lx;
    public String email;
    public String password;
    public String firstname;
    public String lastname;
    public String phone_code;
    public String phone;
    public String code;
    public String native_language;
    public String foreign_language;
    public String lang;
    public String lex_system;
    public String phone_id;

    /**
     * phone_id comes third, after the first and last name. The remaining arguments follow the add
     * request's order, with the credentials last.
     */
    public Profile_Edit_Telephone(String fnameStr, String lnameStr,String phoneIdStr, String phonecodeStr, String phonenoStr, String countrycodeStr, String nativeStr, String foreignStr, String emailStr, String PwdStr){
        type = "3";
        rtts_lx = "3rtts3prof";
        phone_id = phoneIdStr;
        phone_code = phonecodeStr;
         phone= phonenoStr;
        code = countrycodeStr;
        native_language =nativeStr;
        foreign_language= foreignStr;
        email = emailStr;
        password = PwdStr;
        lang = "en";
        lex_system = "android";
        firstname = fnameStr;
        lastname = lnameStr;
    }
}
