/*
 * Checks a list of ElementToValidate entries and collects their failure messages. validate runs
 * validateElement over the list in order and stops at the first failure unless checkAllElem is
 * set. getMessage returns the concatenated messages.
 */
package com.albeto.lexifone.utils;

import android.widget.EditText;

import java.util.ArrayList;

public class FormValidate {
    private String errMessage;
    private Boolean error;
    private ArrayList<ElementToValidate> arrElemToValidate = new ArrayList<ElementToValidate>();
    private Boolean checkAllElem;

    public FormValidate(ArrayList<ElementToValidate> arrElemToValidate){
        this.arrElemToValidate = arrElemToValidate;
        this.errMessage = "";
        this.error = false;
        this.checkAllElem = false;
    }

    public FormValidate(ArrayList<ElementToValidate> arrElemToValidate, Boolean checkAllElem){
        this.arrElemToValidate = arrElemToValidate;
        this.errMessage = "";
        this.error = false;
        this.checkAllElem = checkAllElem;
    }

    /**
     * error and errMessage are never reset after construction, so repeated calls on one instance
     * accumulate results. An empty list returns false.
     */
    public Boolean validate(){
        if(arrElemToValidate.size()>0){
            for(int i=0; i<arrElemToValidate.size(); i++){
                ElementToValidate<?> elem = arrElemToValidate.get(i);
                validateElement(elem);
                if(!checkAllElem && error){
                    break;
                }
            }
        }
        return error;
    }

    /**
     * Only entries whose class simple name is EditText, in any letter case, are checked, and they
     * fail when their text is empty; all other entries pass. The return value is the running flag
     * for all elements checked so far, not for this element alone. Messages are joined with no
     * separator, so "A" and "B" give "AB".
     */
    public Boolean validateElement(ElementToValidate<?> elem){
        if(elem.classe.getSimpleName().equalsIgnoreCase("EditText")){
            EditText e = (EditText)elem.element;
            if(e.getText().toString().equals("")){
                this.error = true;
                this.errMessage += elem.message;
            }
        }
        return this.error;
    }

    public String getMessage(){
        return errMessage;
    }
}
