/*
 * Carries a credit purchase request: account credentials, telephone country, product id, payment
 * method and an rtts_lx value.
 */
package com.albeto.lexifone.classes;

public class BuyCredit {
    public String email;
    public String password;
    public String telephone_country;
    public String price_product_id;
    public String payment_method;
    public String lex_system;
    public String rtts_lx;

/**
 * lex_system is always "android"; every other field is copied from the arguments as given.
 */
public BuyCredit(String emailStr, String PwdStr, String phoneCodeStr, String productIdStr, String payemntStr, String rtts_lxStr ){
    email = emailStr;
    password = PwdStr;
    telephone_country = phoneCodeStr;
    price_product_id = productIdStr;
    payment_method = payemntStr;
    lex_system = "android";
    rtts_lx = rtts_lxStr;

}

}
