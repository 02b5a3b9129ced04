/*
 * Handles the exchange with the app's server. encodeApiFieldStr encrypts a field with AEScrypto
 * under the class password and URL-encodes it, and decodeApiResStr undoes those steps on a
 * response. The two send methods post a single form field to the URL held by GlobalData, using the
 * client from MySSLSocketFactory, and trim the response body with removeInvalidChars. Failures are
 * printed and turned into null results rather than thrown, apart from the
 * UnsupportedEncodingException declared by decodeApiResStr.
 */
package com.albeto.lexifone.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class EncodeDecodeApi {
    public static String TAG=EncodeDecodeApi.class.getName();
    public static final String password = "YOUR_AES_PASSWORD";

    public static String encodeApiFieldStr(String data) {
        // debug is fixed to false, so the encrypting branch always runs.
        boolean debug = false;
        if (!debug) {
        String messageAPI = null;
            String messageClearCrypto;
            try {
                messageClearCrypto = AEScrypto.encrypt(password, data);
                messageAPI = URLEncoder.encode(messageClearCrypto);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "encodeApiFieldStr Resp :" + messageAPI);
            data = messageAPI;
        }
        return data;
    }

    public static String decodeApiResStr(String data) throws UnsupportedEncodingException {

        String response = null;
        // URL decoding comes first because encodeApiFieldStr URL-encodes after encrypting, so the
        // steps are undone in reverse order.
        String urlDecoded = URLDecoder.decode(data, "UTF-8");
        try {
            response =AEScrypto.decrypt(password, urlDecoded);
        } catch (Exception e) {
            response = null;
            e.printStackTrace();
        }
        Log.d(TAG, "decodeApiResStr Resp :" + response);

        return response;
    }

    public static String encodeApiSentStr(String data) throws UnsupportedEncodingException{
        String responseBody = null;
        try {
            Log.d("encodeApiSentStr", "httpsURL: " + GlobalData.getInstance().getHttpsURL());
            Log.d("encodeApiSentStr", "data_lx"+ data);
            // The data goes in a single form field named data_lx, encoded as UTF-8.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("data_lx", data));
            HttpPost httppost = new HttpPost(GlobalData.getInstance().getHttpsURL());
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = MySSLSocketFactory.getHttpClient().execute(httppost);
            HttpEntity entity = response.getEntity();

            // Any exception, from the network or from reading the body, leaves responseBody null.
            responseBody = EntityUtils.toString(entity);

            responseBody = removeInvalidChars(responseBody);

            Log.d("responseBody", "responseBody: " + responseBody);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBody;
    }

    /**
     * Cuts str to the text from the first "[" or "{", whichever comes first, through the last "]"
     * or "}", whichever comes last. For example, "abc{\"a\":[1]}xyz" has "{" at 3, "[" at 8, "]"
     * at 10 and "}" at 11, so the result is the substring from 3 through 11. If no opening bracket
     * is found, or the last closing bracket is not after it, str is returned unchanged.
     */
    public static String removeInvalidChars(String str){

        if (str == null) {
            return null;
        }
        else {
            int jsonStartIndex1 = str.indexOf("[");
            int jsonStartIndex2 = str.indexOf("{");

            // An index of -1 means the bracket is absent, so "[" is chosen only when it exists and
            // either comes before "{" or "{" is absent.
            int startNdx = (jsonStartIndex1 < jsonStartIndex2 || jsonStartIndex2 < 0) && jsonStartIndex1 >= 0 ? 	jsonStartIndex1 : jsonStartIndex2;

            int jsonEndIndex1 = str.lastIndexOf("]");
            int jsonEndIndex2 = str.lastIndexOf("}");
            int endNdx = jsonEndIndex1 > jsonEndIndex2 && jsonEndIndex1 >= 0 ? jsonEndIndex1 : jsonEndIndex2;

            if (startNdx >= 0 && endNdx > startNdx) {
                str = str.substring(startNdx, endNdx + 1);
            }

            return str;
        }
    }

    /**
     * Works like encodeApiSentStr but posts the text under the field name data_ne_lx, exactly as
     * given.
     */
    public static String simpleApiSentStr(String Json_str) throws UnsupportedEncodingException {
        String responseBody=null;
        try {
            Log.d("simpleApiSentStr", "httpsURL: "+ GlobalData.getInstance().getHttpsURL());
            Log.d("simpleApiSentStr", "data_ne_lx"+Json_str);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("data_ne_lx", Json_str));
            HttpPost httppost = new HttpPost(GlobalData.getInstance().getHttpsURL());
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = MySSLSocketFactory.getHttpClient().execute(httppost);
            HttpEntity entity = response.getEntity();
            responseBody = EntityUtils.toString(entity);
            responseBody = removeInvalidChars(responseBody);

            Log.d("responseBody", "responseBody: " + responseBody);
        } catch (Exception e) {
             e.printStackTrace();
        }
        return responseBody;
    }
}
