/*
 * Loads a table of countries, each with a name, one or more ISO codes and a dialing code, and
 * looks them up by name, by dialing code or by ISO code. readCountryCodesFromCSV fills the table
 * line by line through addCountry, which writes each entry into two hash maps and an ordered list.
 * The lookup and listing methods only read those three collections, so they find nothing until the
 * CSV has been read. getCurrentCountry ties the table to the device's network country.
 */
package com.albeto.lexifone.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.albeto.lexifone.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class CountryCodes {

	private static final String TAG = "CountryCodes";

	/**
	 * Inner and non-static, so each instance is created through a CountryCodes object, as
	 * addCountry does.
	 */
	public class Country {
		public String Name;
		public String Code;
		public String ISO_code;
	}

	private HashMap<String, Country> mCountryByName;
	private HashMap<String, Country> mCountryByCode;
	private ArrayList<Country> mCountries;

	{
		mCountryByName = new HashMap<String, Country>();
		mCountryByCode = new HashMap<String, Country>();
		mCountries = new ArrayList<Country>(240);
	}

	/**
	 * The dialing code is reduced to its digits, e.g. "+1-264" becomes "1264". A repeated name or
	 * code replaces the earlier map entry, while the list keeps both entries.
	 */
	public void addCountry(String countryName, String ISO_code, String countryCode) {

		String code = PhoneNumberUtil.normalizeDigitsOnly(countryCode);
		Country country = new Country();
		country.Name = countryName;
		country.Code = code;
		country.ISO_code = ISO_code;

		mCountryByName.put(countryName, country);
		mCountryByCode.put(code, country);
		mCountries.add(country);
	}

	/**
	 * Normalized the same way as in addCountry, so "+44" and "44" find the same entry.
	 */
	public Country getCountryByCode(String countryCode) {
		String code = PhoneNumberUtil.normalizeDigitsOnly(countryCode);
		return mCountryByCode.get(code);
	}

	public Country getCountryByName(String countryName) {
		return mCountryByName.get(countryName);
	}

	/**
	 * Only the input is uppercased, so stored ISO codes match only if they are already uppercase.
	 * Each stored value is split on "/" or a space, so "GB/UK" matches "gb", and the first country
	 * in load order wins. The input must be non-null.
	 */
	public Country getCountryByIsoCode(String ISO_code) {
		String s = ISO_code.toUpperCase();
		for (Country country : mCountries) {
			String[] isoCodes = country.ISO_code.split("/| ");
			for (String isoCode : isoCodes) {
				if (s.equals(isoCode)) {
					return country;
				}
			}
		}
		return null;
	}

	public String[] getCountryNamesList() {
		String[] res = new String[mCountries.size()];
		int i = 0;
		for (Country c: mCountries) {
			res[i] = c.Name;
			i++;
		}
		return res;
	}

	// Each line: country name, ISO code(s), dialing code
	public void readCountryCodesFromCSV(Context context) {
		InputStream myRawResource = context.getResources().openRawResource(R.raw.countrycode_org_csv);

		if (myRawResource == null) {
			Log.e(TAG, "CountryCodes.readCountryCodesFromCSV Error: CSVL file not found");
		} else {
			BufferedReader reader = new BufferedReader(new InputStreamReader(myRawResource));
			String csvLine;
			try {
				while ((csvLine = reader.readLine()) != null) {
					// split drops trailing empty fields, so a line like "A,B," yields two fields.
					// Like any line without exactly three fields, it is skipped.
					String[] fildsArr = csvLine.split(",");
					if (fildsArr.length == 3) {
						addCountry(fildsArr[0], fildsArr[1], fildsArr[2]);
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				try {
					myRawResource.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Country[] getCountries() {
		return mCountries.toArray(new Country[0]);
	}

	public Country getCurrentCountry(Context context) {
		TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String CountryIso = tMgr.getNetworkCountryIso();
		// The network ISO code can be empty, for example with no network, and anything shorter
		// than two characters yields null.
		if (CountryIso != null && CountryIso.length() > 1) {
			return getCountryByIsoCode(CountryIso);
		}
		return null;
	}

}
