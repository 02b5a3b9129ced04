/*
 * Turns a server JSON response into an error flag and a localized message. isError parses the
 * text, reads its "err_lx" field and maps each recognized code to a string resource. Each code is
 * marked as an error, as a success or, for one code, as an error that also calls for logout.
 * getMessage and islogout then report the outcome of the latest isError call. The two message
 * fields are static, so all instances share them, and constructing a new ErrorMgmt clears them for
 * every instance.
 */
package com.albeto.lexifone.utils;

import android.content.Context;

import com.albeto.lexifone.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMgmt {
	private static String errorMessage;
	private static String successMessage;
	private Boolean error = false;
	private Boolean logout = false;

	public ErrorMgmt() {
		errorMessage="";
		successMessage="";
	}

	public String getMessage(){
		return error ? errorMessage : successMessage;
	}

	/**
	 * JsonResponse must be non-null. A missing or null err_lx, or a code not listed below, leaves
	 * error false and errorMessage empty.
	 */
	public Boolean isError(String JsonResponse){
		error = false;
		logout = false;
		errorMessage="";

		// Resource lookups use the context held by GlobalData.
		Context context = GlobalData.getInstance().getContext();
		if(!JsonResponse.equals("")){
			JSONObject jobject;
			try {
				jobject = new JSONObject(JsonResponse);

				if(!jobject.isNull("err_lx")){

					String err_lx = jobject.getString("err_lx");

					if(err_lx.equals("0errlx3otr")){
						errorMessage = context.getResources().getString(R.string.err_other);
						error = true;
					}
					else if(err_lx.equals("0errlx0usml")){
						errorMessage = context.getResources().getString(R.string.err_email);
						error = true;
					}
					else if(err_lx.equals("0errlx2tl")){
						errorMessage = context.getResources().getString(R.string.err_phone_number);
						error = true;
					}
					else if(err_lx.equals("1errlx0noup")){
						errorMessage = context.getResources().getString(R.string.err_incorrectemail_pwd_phno);
						error = true;
						logout = true;
					}
					else if(err_lx.equals("0errlx5nsmf")){
						errorMessage = context.getResources().getString(R.string.err_sendsms);
						error = true;
					}
					else if(err_lx.equals("0errlx5nsmf_id")){
						errorMessage = context.getResources().getString(R.string.err_autho_sms);
						error = true;
					}
					else if(err_lx.equals("4errlx0tnc")){
						errorMessage = context.getResources().getString(R.string.err_phone_missing);
						error = true;
					}
					else if(err_lx.equals("0errlx4sf")){
						successMessage = context.getResources().getString(R.string.succ_reg);
						error = false;
					}
					else if(err_lx.equals("0errlx5srs")){
						successMessage = context.getResources().getString(R.string.succ_sms);
						error = false;
					}
					else if(err_lx.equals("0errlx6srs")){
						successMessage = context.getResources().getString(R.string.succ_activation);
						error = false;
					}
					else if(err_lx.equals("1")){
					    errorMessage = context.getResources().getString(R.string.err_call_history);
					    error = true;
					}
					else if(err_lx.equals("0errlx3ot4")){
					    errorMessage = context.getResources().getString(R.string.err_remove_phone);
					    error = true;
					}
					else if(err_lx.equals("0errlx3max")){
					    errorMessage = context.getResources().getString(R.string.err_limite_reach);
					    error = true;
					}
					else if(err_lx.equals("0errlx3ect")){
					    errorMessage = context.getResources().getString(R.string.err_call_type);
					    error = true;
					}
					else if(err_lx.equals("0errlx3ercoupon")){
					    errorMessage = context.getResources().getString(R.string.err_coupon);
					    error = true;
					}
					else if(err_lx.equals("0errlx3dae")){
					    errorMessage = context.getResources().getString(R.string.err_sms_send_3_time);
					    error = true;
					}
				}

			} catch (JSONException e) {
				// Text that is not a JSON object is reported as a communication error, and the
				// success text is cleared too.
				error = true;
				errorMessage = context.getResources().getString(R.string.server_comunication_error);
				successMessage = "";
				e.printStackTrace();
			}
		}
		else{
			// An empty response counts as a communication failure.
			errorMessage = context.getResources().getString(R.string.server_comunication_error);
			error = true;
		}
		return error;
	}
	public Boolean islogout(){
		return logout;
	}
}
