/*
 * Holds one access number entry with its city code, type, locale, language and iso.
 */
package com.albeto.lexifone.classes;

public class AccessNumber {

	  public String id ;
	  public String city_code ;
	  public String number ;
	  public String type;
	  public String locale;
	  public String language;
	  public String iso;
	  
	  /**
	   * All seven fields start as empty strings rather than null.
	   */
	  public AccessNumber(){
		  id = "";
		  city_code = "";
		  number= "";
		  type= "";
		  locale= "";
		  language= "";
		  iso= "";
	  }
	
}
