/*
 * Holds a parsed call-history reply: a list of call records plus an error field.
 */
package com.albeto.lexifone.classes;

import java.util.ArrayList;

public class CallHistory_Res {
    /**
     * Each record's fields default to empty strings, so unset values are never null.
     */
    public static class CallHistory {
        public String call_start = "";
        public String call_end = "";
        public String call_num = "";
        public String durtion_lx = "";
        public String charge_lx = "";
        public String call_id_lx = "";
        public String call_type = "";
        public String call_through = "";

    }

    /**
     * Not initialized here, so it stays null until assigned.
     */
    public ArrayList<CallHistory> data;
    public String err_lx;

}
