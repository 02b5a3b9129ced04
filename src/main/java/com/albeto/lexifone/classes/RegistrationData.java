/*
 * Wraps the language list parsed from a registration-detail reply; the list starts empty, so it is
 * never null.
 */
package com.albeto.lexifone.classes;

import java.util.ArrayList;

public class RegistrationData {

	private ArrayList<LanguageWithFlag> mLanguages = new ArrayList<LanguageWithFlag>();

	
	/**
	 * Returns the list itself, so callers' changes show up in this object.
	 */
	public ArrayList<LanguageWithFlag> getLanguages() {
		return mLanguages;
	}
}
