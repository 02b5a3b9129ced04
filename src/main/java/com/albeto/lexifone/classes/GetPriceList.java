/*
 * Carries a price-list request for one telephone country together with its rtts_lx value.
 */
package com.albeto.lexifone.classes;

public class GetPriceList {

    public String telephone_country;
    public String rtts_lx;

    public GetPriceList(String phonecode, String rttsStr){
        telephone_country = phonecode;
        rtts_lx =rttsStr;
    }

}
