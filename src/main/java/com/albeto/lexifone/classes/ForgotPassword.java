/*
 * Carries a forgot-password request: an rtts_lx value, the email, and lex_system always set to
 * "android".
 */
package com.albeto.lexifone.classes;

public class ForgotPassword {

                public String rtts_lx;
                public String email;
                public String lex_system;

                public ForgotPassword(String rttsStr, String EmailStr) {
                    rtts_lx = rttsStr;
                    email = EmailStr;
                    lex_system = "android";
                    }
            }
