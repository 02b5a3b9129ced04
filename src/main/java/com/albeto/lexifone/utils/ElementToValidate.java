/*
 * Pairs a form element with a class token that picks FormValidate's check and with the message
 * appended when the check fails.
 */
package com.albeto.lexifone.utils;

public class ElementToValidate<T> {
	public Object element;
	public Class<T> classe;
	public String message="";

	public ElementToValidate(Object element, Class<T> classe, String message){
		this.element = element;
		this.classe = classe;
		this.message = message;
	}
}
