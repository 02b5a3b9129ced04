/*
 * Holds the parameters of a call-history request: credentials, an rtts_lx value, a page number and
 * date bounds, all as strings.
 */
package com.albeto.lexifone.classes;

public class CallHistory_Req {

    public String email;
    public String password;
    public String rtts_lx;
    public String page;
    public String date_last;
    public String from_date;
    public String to_date;


    /**
     * The first argument is rtts_lx, not the email, so the argument order differs from the field
     * order.
     */
    public CallHistory_Req(String rttsString, String emailStr, String PwdStr, String pagenumberstr,
                           String dateLastStr, String fromDateStr, String toDateStr){

        email = emailStr;
        password = PwdStr;
        rtts_lx = rttsString;
        page = pagenumberstr;
        date_last = dateLastStr;
        from_date = fromDateStr;
        to_date = toDateStr;
    }
}
