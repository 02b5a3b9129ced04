package com.albeto.lexifone.classes;

public class CallHistory_Req {

    public String email;
    public String password;
    public String rtts_lx;
    public String page;


    /**
     * The rtts value comes first here, unlike most request classes, where the email comes first.
     */
    public CallHistory_Req(String rttsString, String emailStr, String PwdStr, String pagenumberstr){

        email = emailStr;
        password = PwdStr;
        rtts_lx = rttsString;
        page = pagenumberstr;
    }
}
