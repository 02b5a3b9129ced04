/*
 * Static HTTP helpers for the lexifone server. Both kinds of request use the client from
 * MySSLSocketFactory and pass the body through removeInvalidChars before using it. The GET call
 * checks connectivity and turns the JSON reply into a one-character status code. The POST calls
 * send form pairs and return the cleaned body text.
 */
package com.albeto.lexifone.utils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Soap {

	/**
	 * Query prefix for the validation GET; the caller's postfix is appended after the trailing
	 * "&".
	 */
	public static final String Email_Phone_Validation_URL = GlobalData.getInstance().getHttpsURL()+"&rtts_lx=3rtts7ctn&";

	public static String getSoapResponseOfLexifoneVarifiction(
			String postfixonurl) {
		// Stays null if any step below throws, so callers must handle null as well as "0" to "3".
		String s = null;
		try {

			String email = null;
			String phone = null;

			boolean isConnected = GlobalData
					.isOnline(GlobalData.getInstance().getContext());

			if (isConnected) {

				HttpGet httpget = new HttpGet(Email_Phone_Validation_URL
						+ postfixonurl);

				Log.d("Validation Url",
						Email_Phone_Validation_URL + postfixonurl);
				httpget.setHeader("Content-Type",
						"application/json;charset=utf-8");
				HttpClient httpclient = MySSLSocketFactory.getHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpget);

				HttpEntity r_entity = httpResponse.getEntity();

				String jsonString = EntityUtils.toString(r_entity);
				jsonString = EncodeDecodeApi.removeInvalidChars(jsonString);
				
				JSONObject jobject = new JSONObject(jsonString);

				if (!jobject.isNull("email"))
					email = jobject.getString("email");

				if (!jobject.isNull("phone"))
					phone = jobject.getString("phone");

				// Email is checked first: {"email":"no","phone":"no"} gives "0",
				// {"email":"yes","phone":"no"} gives "1", and any other pair gives "2".
				if (email.equals("no")) {
					s = "0";
				} else if (phone.equals("no")) {
					s = "1";
				} else
					s = "2";
			} else {

				// "3" means the device was offline and no request was made.
				s = "3";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Unlike the validation GET, this does no connectivity check and lets network exceptions reach
	 * the caller.
	 */
	public static String getSoapResponseByPost(
			java.util.ArrayList<NameValuePair> nameValuePairs)
			throws ClientProtocolException, IOException {

		Log.d("Url Query", "httpsURL:"+GlobalData.getInstance().getHttpsURL());
		HttpPost httppost = new HttpPost(
				GlobalData.getInstance().getHttpsURL());

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,
				"UTF-8");
		httppost.setEntity(entity);

		HttpClient httpclient = MySSLSocketFactory.getHttpClient();
		HttpResponse httpResponse = httpclient.execute(httppost);

		HttpEntity r_entity = httpResponse.getEntity();

		String jsonString = EntityUtils.toString(r_entity);

		jsonString = EncodeDecodeApi.removeInvalidChars(jsonString);
		Log.d("getSoapResponseByPost", "" + jsonString);
		return jsonString.toString();
	}

	// for registration_details
	public static String apiRegistrationDetail() throws Exception {
		ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
		alNameValuePairs.add(new BasicNameValuePair("rtts_lx", "3rtts7rgdat"));
		return getSoapResponseByPost(alNameValuePairs);
	}

	public static String getApiDadaVersion() throws Exception {
		ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
		// The JSON payload is built by string concatenation with the current app version inserted.
		// It is sent as the value of a single form field.
		alNameValuePairs
				.add(new BasicNameValuePair(
						"data_ne_lx",
								" {\"rtts_lx\":\"sys1rtts1gvc\",\"type\":\"API\",\"app_version\":\""
								+ GlobalData.getInstance().getAppVersion()+ "\"}"));
		return getSoapResponseByPost(alNameValuePairs);
	}

}
