/*
 * Builds the request that adds a telephone to a profile, using type "5", a fixed rtts_lx, lang
 * "en" and lex_system "android".
 */
package com.albeto.lexifone.classes;

public class Profile_Add_Telephone {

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

    /**
     * The first seven arguments are the names, phone code, number, country code and language pair;
     * the credentials come last. The code field takes the country code argument.
     */
    public Profile_Add_Telephone(String fnameStr, String lnameStr,String phonecodeStr, String phonenoStr, String countrycodeStr, String nativeStr, String foreignStr, String emailStr, String PwdStr){
        type = "5";
        rtts_lx = "3rtts3prof";
        phone_code = phonecodeStr;
        phone= phonenoStr;
        code = countrycodeStr;
        native_language =nativeStr;
        foreign_language= foreignStr;
        email = emailStr;
        password = PwdStr;
        lang = "en";
        firstname = fnameStr;
        lastname = lnameStr;
        lex_system = "android";
    }
}
