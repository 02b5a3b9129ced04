/*
 * Shows the signed-in user's profile and telephone list, and lets the user edit the profile and
 * add, edit or delete numbers. Each change runs in an AsyncTask that posts a Gson-built request
 * through EncodeDecodeApi. Every onResume starts getCountryCodeTask, whose onPostExecute builds
 * the country spinner adapter and then starts ProfileDetailTask. That task builds the language
 * adapters in onPreExecute, then fills numberDetails and the header fields. The dialogs reuse
 * these adapters and the sp_* spinner fields, which the write tasks read back in doInBackground.
 * Each write task shows progressDialog, sends the user to moveToLogin when ErrorMgmt flags a
 * logout, and restarts the activity on success to reload the data.
 */
package com.albeto.lexifone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.albeto.lexifone.adapters.LanguageSpinnerAdapter;
import com.albeto.lexifone.adapters.Login_CountrySpinnerAdapter;
import com.albeto.lexifone.adapters.TelephoneAdapter;
import com.albeto.lexifone.classes.LanguageWithFlag;
import com.albeto.lexifone.classes.Profile_Add_Telephone;
import com.albeto.lexifone.classes.Profile_Delete_Telephone;
import com.albeto.lexifone.classes.Profile_Edit;
import com.albeto.lexifone.classes.Profile_Edit_Telephone;
import com.albeto.lexifone.classes.Profile_View;
import com.albeto.lexifone.classes.TelephoneNumber;
import com.albeto.lexifone.db.LanguageHandler;
import com.albeto.lexifone.utils.EncodeDecodeApi;
import com.albeto.lexifone.utils.ErrorMgmt;
import com.albeto.lexifone.utils.GlobalData;
import com.albeto.lexifone.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile_Activity extends Base_Activity implements OnItemClickListener
{
	/**
	 * Set to the class name in SetUpView; being static, it is shared by every instance of the
	 * activity.
	 */
	private static String TAG = "";
	private TextView tv_username, tv_name, tv_emailid;
	/**
	 * Filled from the profile response in ProfileDetailTask: id holds the "email" field and is
	 * shown as the email in the header and in the edit-profile dialog. All three stay null until
	 * that task reads them.
	 */
	private String uname, id, name;
	/**
	 * Raw country-code JSON, taken from SharedPreferences when a copy is stored there and fetched
	 * from the API otherwise.
	 */
	private String GetCountryCode_resp = "";
	/**
	 * Each dialog is rebuilt every time it opens, and the tasks read their input fields back
	 * through these references, so a task always reads the dialog opened last.
	 */
	private Dialog EditProfileDialog, AddTelephoneDialog, EditTelephoneDialog;
	/**
	 * Spinners of the dialog opened last; the add and edit tasks use their selected positions as
	 * indexes into country_code_value and Language_code.
	 */
	private Spinner sp_country_code, sp_native_language, sp_foreign_language;
	/**
	 * Spinner contents built by setLanguageflag, with a prompt row at position 0 followed by the
	 * handler's languages.
	 */
	private ArrayList<LanguageWithFlag> native_lang_name, foreign_lang_name;
	public static ArrayList<LanguageWithFlag> zone_name;

	/**
	 * Parallel lists rebuilt by getCountryCodeTask: entry i of country_code_name is the label
	 * shown for dial code i of country_code_value, with a placeholder pair at index 0. Being
	 * static, they outlive any single activity instance.
	 */
	public static ArrayList<String> country_code_name, country_code_value, lang_value, zone_value;
	private ListView mNumbersListView;
	private TelephoneAdapter numberAdapter;

	private LanguageSpinnerAdapter native_lang_adapter, foreign_lang_adapter;

	 /**
	  * Row tapped in onItemClick; the edit and delete tasks use it to find that row's phone_id in
	  * numberDetails.
	  */
	 private int numberDetailPosition;
	 /**
	  * Static list object handed to numberAdapter in SetUpView; ProfileDetailTask clears and
	  * refills this same object so the adapter sees the new rows.
	  */
	 public static ArrayList<TelephoneNumber> numberDetails;

	 /**
	  * Built in getCountryCodeTask.onPostExecute; the add and edit dialogs attach it to their
	  * country spinner, so those dialogs depend on that task having finished.
	  */
	 private Login_CountrySpinnerAdapter countryadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// onCreate only builds views and empty lists; the data loads in onResume, so it is fetched
		// again each time the screen comes back to the foreground.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_screen);
		SetUpView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume reloads the country codes and then, through that task's onPostExecute, the
		// profile. When offline, only an alert is shown and the lists keep their current contents.
		if(GlobalData.isOnline(this))
			new getCountryCodeTask().execute();
		else
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.err_internet)).setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
	}

	/**
	 * numberDetails must exist before the adapter is built, because the adapter is given that
	 * exact list object and later refreshes read from it.
	 */
	private void SetUpView()
	{
		TAG = Profile_Activity.class.getName();
		tv_username = (TextView) findViewById(R.id.username);
		tv_emailid = (TextView) findViewById(R.id.emailId);
		tv_name = (TextView) findViewById(R.id.name);		
		mNumbersListView=(ListView) findViewById(R.id.list_phone_number);

		numberDetails = new ArrayList<TelephoneNumber>();

		numberAdapter = new TelephoneAdapter(this, numberDetails, Profile_Activity.this);
		mNumbersListView.setAdapter(numberAdapter);

		country_code_name=new ArrayList<String>();
		native_lang_name=new ArrayList<LanguageWithFlag>();
		foreign_lang_name=new ArrayList<LanguageWithFlag>();
		zone_name=new ArrayList<LanguageWithFlag>();
		country_code_value=new ArrayList<String>();
		lang_value=new ArrayList<String>();
		zone_value=new ArrayList<String>();
	}

	/**
	 * Closes the screen without saving anything.
	 */
	@Override
	public void backscreen(View v) 
	{
		finish();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	/**
	 * Opens the full-screen profile dialog prefilled with uname, name and id from the last
	 * ProfileDetailTask. Save starts ProfileEditTask, which reads the same fields back from
	 * EditProfileDialog.
	 */
	public void edit_profile(View v)
	{
		EditProfileDialog = new Dialog(Profile_Activity.this, android.R.style.Theme_Translucent_NoTitleBar);
		EditProfileDialog.setContentView(R.layout.dialog_account_info);
		EditProfileDialog.findViewById(R.id.iv_menu).setVisibility(View.GONE);
		// The dialog is shown before its fields are filled; the views already exist after
		// setContentView, so setText works in either order.
		EditProfileDialog.show();
		((TextView) EditProfileDialog.findViewById(R.id.dl_ep_user)).setText(uname);
		((TextView) EditProfileDialog.findViewById(R.id.dl_ep_name)).setText(name);
		((TextView) EditProfileDialog.findViewById(R.id.dl_ep_email)).setText(id);

		Button btnSave = (Button)EditProfileDialog.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Called from a click on the UI thread, runOnUiThread runs the Runnable at once;
				// the online check then decides between starting ProfileEditTask and showing the
				// no-internet alert.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(GlobalData.isOnline(Profile_Activity.this))
							new ProfileEditTask().execute();
						else
							new AlertDialog.Builder(Profile_Activity.this).setMessage(getResources().getString(R.string.err_internet)).setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
					}
				});		
			}
		});

		ImageView btnCancel = (ImageView)EditProfileDialog.findViewById(R.id.main_back);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditProfileDialog.cancel();
			}
		});
	}

	/**
	 * Builds the add-number dialog from the shared adapters, so it relies on getCountryCodeTask
	 * and ProfileDetailTask having already created countryadapter and the language adapters.
	 */
	public void add_new_telephone(View v)
	{
		AddTelephoneDialog = new Dialog(Profile_Activity.this, android.R.style.Theme_Translucent_NoTitleBar);
		AddTelephoneDialog.setContentView(R.layout.dialog_edit_phonenumber);
		AddTelephoneDialog.findViewById(R.id.iv_menu).setVisibility(View.GONE);

		// The spinners are kept in fields so that ProfileAddTelephoneTask can read their
		// selections after the dialog is shown.
		sp_country_code = (Spinner) AddTelephoneDialog.findViewById(R.id.dl_add_sp_contry);
		sp_country_code.setAdapter(countryadapter);

		sp_native_language = (Spinner) AddTelephoneDialog.findViewById(R.id.dl_add_native_lang);
		sp_native_language.setAdapter(native_lang_adapter);


		sp_foreign_language = (Spinner) AddTelephoneDialog.findViewById(R.id.dl_add_foreign_lang);
		sp_foreign_language.setAdapter(foreign_lang_adapter);

		// The same layout serves both adding and editing; for adding, Delete is hidden and the
		// title is set here.
		AddTelephoneDialog.findViewById(R.id.btn_del).setVisibility(View.GONE);
		((TextView) AddTelephoneDialog.findViewById(R.id.txtTitle)).setText(R.string.txt_add_telephone);

		Button btnSave = (Button)AddTelephoneDialog.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(GlobalData.isOnline(Profile_Activity.this))
							new ProfileAddTelephoneTask().execute();
						else
							new AlertDialog.Builder(Profile_Activity.this).setMessage(getResources().getString(R.string.err_internet)).setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
					}
				});				
			}
		});

		ImageView btnCancel = (ImageView)AddTelephoneDialog.findViewById(R.id.main_back);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AddTelephoneDialog.cancel();				
			}
		});

		// Shown last, after all listeners are attached.
		AddTelephoneDialog.show();
	}

	/**
	 * Loads the telephone country codes into country_code_name and country_code_value, using the
	 * copy stored under PREFS_GetCountryCode_resp when present and calling the API otherwise. It
	 * then builds countryadapter and starts ProfileDetailTask. Chaining the profile load from
	 * onPostExecute keeps the two loads in sequence and sets countryadapter before the number list
	 * is filled.
	 */
	private class getCountryCodeTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void...params)
		{
			try 
			{
				// Fresh lists on each run keep repeated resumes from appending duplicates. They
				// are reassigned rather than cleared, so the previous countryadapter keeps its old
				// lists until onPostExecute replaces it.
				country_code_name= new ArrayList<String>();
				country_code_value= new ArrayList<String>();
				lang_value= new ArrayList<String>();

				// An empty stored value means no cached copy, and the request then goes through
				// simpleApiSentStr with a fixed JSON body.
				GetCountryCode_resp = prefs.getString(GlobalData.PREFS_GetCountryCode_resp, "");

				if(GetCountryCode_resp.equals(""))
				{
					GetCountryCode_resp = EncodeDecodeApi.simpleApiSentStr("{\"rtts_lx\":\"3rtts7code\"}");
				}

				// Index 0 of both lists is a placeholder pair, so a spinner position maps straight
				// onto country_code_value. The add and edit tasks reject a selected value equal to
				// "Code".
				country_code_name.add(getResources().getString(R.string.telephone_code));
				country_code_value.add(getResources().getString(R.string.code_text));

				try
				{								
					JSONArray aryJSONStrings = new JSONArray(GetCountryCode_resp);
					
					if(aryJSONStrings.length()>0)
					{
						Log.d(TAG, "Length : "+aryJSONStrings.length());
					
						for(int i=0; i < aryJSONStrings.length(); i++)
						{
							JSONObject jObject = aryJSONStrings.getJSONObject(i);	
							
							// Entries missing either field are skipped, which keeps the two lists
							// the same length. Example:
							// {"tel_cod_name":"Spain","tel_code_value":"+34"} adds the label
							// "(+34) Spain" and the value "+34".
							if(!jObject.isNull("tel_cod_name") && !jObject.isNull("tel_code_value"))
							{
								country_code_name.add("("+ jObject.getString("tel_code_value").toString()+") "+jObject.getString("tel_cod_name").toString());
								country_code_value.add(jObject.getString("tel_code_value").toString());
							}
						}	
					}
					else
					{
						// doInBackground cannot show dialogs, so the empty-response alert is
						// posted to the UI thread; the lists then hold only the placeholder.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								new AlertDialog.Builder(Profile_Activity.this).setMessage(getResources().getString(R.string.err_try_again)).setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
							}
						});
					}
				} 
				catch (JSONException e) 
				{
					// A malformed response is only logged; onPostExecute still builds the adapter
					// and starts the profile load.
					Log.e("json", e.toString());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			// The adapter is built here on the UI thread from the lists filled in the background.
			// ProfileDetailTask starts only now, so the profile always loads after the country
			// codes.
			countryadapter = new Login_CountrySpinnerAdapter(Profile_Activity.this, country_code_name, country_code_value);
			new ProfileDetailTask().execute();
		}
	}

	 /**
	  * Validates the add-number dialog in a fixed order and stops at the first failure with that
	  * failure's message: country code, phone, code length, native language, foreign language,
	  * then the language pair. Valid input is sent as a Profile_Add_Telephone built with the
	  * stored email and password. The number the server echoes back in phone_number is then
	  * compared with what was typed.
	  */
	 private class ProfileAddTelephoneTask extends AsyncTask<Void, Void, Void>
	    {
	    	private Boolean error = false;
			private String message;
			private String code, phone, native_language, foreign_language, AddTelephoneResp;
			private String phone_code;
			private ErrorMgmt errMgmt = new ErrorMgmt();	
			 /**
			  * enterdNum is the dial code plus the typed number, and validNum is the number the
			  * server returned; onPostExecute compares the two.
			  */
			 String enterdNum, validNum;

	        @Override
	        protected void onPreExecute()
	        {
	            super.onPreExecute();
	            progressDialog.show();
	        }

	        @Override
	        protected Void doInBackground(Void... params)
	        {
	        	String email;
				String password;
				
				try
	            {	            	
		            // The stored credentials go into the request alongside the new number's
		            // details.
		            email = prefs.getString(GlobalData.PREFS_email, "");
		            password = prefs.getString(GlobalData.PREFS_password, "");
		            
		            // The spinner position indexes country_code_value directly, because the
		            // adapter and the list both start with the placeholder at 0.
		            phone_code = country_code_value.get(sp_country_code.getSelectedItemPosition());
		        	if(!phone_code.equals("Code"))
		        	{
		        		phone = ((EditText)(AddTelephoneDialog.findViewById(R.id.dl_add_telephone))).getText().toString();
		    			if(!phone.equals(""))
		    			{
		    				code = ((EditText)(AddTelephoneDialog.findViewById(R.id.dl_add_code))).getText().toString();
		    				// The code must be 4 to 6 characters inclusive: "1234" passes, while
		    				// "123" and "1234567" fail with the R.string.code message.
		    				if(code.length()>=4 && code.length()<=6)
		    				{
		    					// The spinner position is used as an index into Language_code; an
		    					// empty code at that index counts as no language chosen.
		    					native_language = Language_code.get(sp_native_language.getSelectedItemPosition());
		    					
		        					if(!native_language.equals(""))
		        					{
		        						foreign_language = Language_code.get(sp_foreign_language.getSelectedItemPosition());
		        						if(!foreign_language.equals(""))
		        						{
		        							// setLanguageCombination gets the raw spinner
		        							// positions, so the prompt row and the disallowed
		        							// pairs are rejected before anything is sent.
		        							if(setLanguageCombination(sp_native_language.getSelectedItemPosition(), sp_foreign_language.getSelectedItemPosition()))
		        							{
		        								String firstname = ((EditText)(AddTelephoneDialog.findViewById(R.id.first_name))).getText().toString();
		        								String lastname = ((EditText)(AddTelephoneDialog.findViewById(R.id.last_name))).getText().toString();

		        								Profile_Add_Telephone addphone = new Profile_Add_Telephone(firstname, lastname, phone_code, phone, code, native_language, foreign_language, email, password);
												GsonBuilder gsonb = new GsonBuilder();
												Gson gson = gsonb.create();
												// The request is serialized with Gson and passed
												// through encodeApiFieldStr. The result is sent by
												// encodeApiSentStr, whose return value is treated as
												// the server response.
												String data = gson.toJson(addphone, Profile_Add_Telephone.class);
												String crypted = EncodeDecodeApi.encodeApiFieldStr(data);
												Log.i(TAG, "crypted- " + crypted);
												AddTelephoneResp = EncodeDecodeApi.encodeApiSentStr(crypted);
												Log.d(TAG, "Response = " + AddTelephoneResp);
												
												 // isError runs first, and getMessage and islogout
												 // read what errMgmt recorded from this response.
												 error = errMgmt.isError(AddTelephoneResp);
					 		        			 message = errMgmt.getMessage();

												 if(!error)
												 {
													 	JSONObject jObject = new JSONObject(AddTelephoneResp);														 	

														// Example: dial code "+34" and phone "600111222"
														// give enterdNum "+34600111222".
														enterdNum= phone_code+phone;
														// validNum stays null when the response has no
														// phone_number.
														if(!jObject.isNull("phone_number"))
														{
															validNum = jObject.getString("phone_number");
														}	 
												}		
											}
		        							else
		        							{
		        								error=true;
		    									message = getResources().getString(R.string.req_choose_diff_language);
		        							}
										}
		        						else
		        						{
		        							error=true;
			    							message = getResources().getString(R.string.err_choose_fore_lang);
		        						}		
									}
		        					else
		        					{
		        						error=true;
		    							message = getResources().getString(R.string.err_choose_native_lang);
		        					}	 								
		    				}
		    				else
		    				{
		    					error=true;
	    						message = getResources().getString(R.string.code);
		    				}
		    			}
		    			else
		    			{
		    				error=true;
    						message = getResources().getString(R.string.err_enter_telephone);
		    			}	
		        	}
		        	else
		        	{
		        		error=true;
						message = getResources().getString(R.string.req_choose_countrycode);
		        	}
				}
				catch(Exception e)
				{
					// Any exception, including a failure to parse the response, becomes an error
					// whose text is the exception's own message.
					error=true;
					message = e.getMessage();
				}
	    		return null;

	        }

			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				progressDialog.dismiss();
				if(!error)
				{
					Toast.makeText(Profile_Activity.this, getResources().getString(R.string.succ_add), Toast.LENGTH_SHORT).show();
						
					// A mismatch means the server holds a different number than the one typed, and
					// the message shows both; equal numbers give the plain success text.
					if(!enterdNum.equals(validNum))
					{
						message = getResources().getString(R.string.req_change_no_1) +enterdNum+ getResources().getString(R.string.req_change_no_2)+ validNum+ getResources().getString(R.string.req_change_no_3);	 				
							
					}	
					else
					{
						message = getResources().getString(R.string.succ_add_telephone_message1) +" "+ validNum+" "+ getResources().getString(R.string.succ_add_telephone_message2);	 				
					}			
					
					// Confirming restarts the activity, so the list is reloaded from the server.
					new AlertDialog.Builder(Profile_Activity.this).setMessage(message).setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Profile_Activity.this,Profile_Activity.class));
							finish();
						}
					}).show();
				}
				else
				{
					// When errMgmt flags a logout, confirming the alert calls moveToLogin; any
					// other error only shows its message.
					if(errMgmt.islogout())
					{
						new AlertDialog.Builder(Profile_Activity.this).setMessage(message).setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								moveToLogin();
							}
						}).show();
					}else
					new AlertDialog.Builder(Profile_Activity.this).setMessage(message).setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
				}
			}	        	        	
	    }

	/**
	 * Rebuilds both language lists with a prompt row at position 0 followed by the handler's
	 * languages, then creates new adapters. It runs in ProfileDetailTask.onPreExecute on the UI
	 * thread, so the adapters exist before any dialog is opened from the reloaded list.
	 */
	public void setLanguageflag()
	{			
		// Clearing first keeps repeated runs from piling up extra prompt rows.
		native_lang_name.clear();
		foreign_lang_name.clear();
		
		LanguageWithFlag l= new LanguageWithFlag();
		l.name=getResources().getString(R.string.txt_choose_nativelanguage);
		native_lang_name.add(l);

		LanguageWithFlag l1= new LanguageWithFlag();
		l1.name=getResources().getString(R.string.txt_choose_foreignlanguage);
		foreign_lang_name.add(l1);
		
		ArrayList<LanguageWithFlag> foreign_langs= LanguageHandler.getInstance().getForeignLanguages();
		ArrayList<LanguageWithFlag> native_langs= LanguageHandler.getInstance().getNativeLanguages();
		
		native_lang_name.addAll(native_langs);
		foreign_lang_name.addAll(foreign_langs);

		native_lang_adapter = new LanguageSpinnerAdapter(this, native_lang_name);
		foreign_lang_adapter = new LanguageSpinnerAdapter(this, foreign_lang_name);
	}

	/**
	 * Returns false for a native/foreign spinner position pair that is not allowed, and true
	 * otherwise. Position 0 on either side is the prompt row. Equal positions from 1 to 14 are
	 * rejected, as are pairs within {1, 2, 3}, and 4 with 5, 8 with 9 and 10 with 11 in either
	 * order. Example: (2, 3) gives false, (2, 4) gives true and (0, 5) gives false.
	 */
	public Boolean setLanguageCombination(int nindex, int findex)
	{
		if(nindex == 0)
			return false;
		else if(findex == 0)
			return false;	
		else if(nindex == 1 && findex == 1)
			return false;		
		else if(nindex == 2 && findex == 2)
			return false;
		else if(nindex == 3 && findex == 3)
			return false;
		else if(nindex == 4 && findex == 4)
			return false;
		else if(nindex == 5 && findex == 5)
			return false;		
        else if(nindex == 6 && findex == 6)
			return false;		
        else if(nindex == 7 && findex == 7)
			return false;
        else if(nindex == 8 && findex == 8)
			return false;
        else if(nindex == 9 && findex == 9)
			return false;
        else if(nindex == 10 && findex == 10)
			return false;
        else if(nindex == 11 && findex == 11)
			return false;
        else if(nindex == 12 && findex == 12)
			return false;
        else if(nindex == 13 && findex == 13)
			return false;
        else if(nindex == 14 && findex == 14)
			return false;
        else if(nindex == 1 && findex == 2)
			return false;
        else if(nindex == 1 && findex == 3)
			return false;
        else if(nindex == 2 && findex == 1)
			return false;
        else if(nindex == 2 && findex == 3)
			return false;
        else if(nindex == 3 && findex == 1)
			return false;
        else if(nindex == 3 && findex == 2)
			return false;
        else if(nindex == 1 && findex == 3)
			return false;
        else if(nindex == 8 && findex == 9)
			return false;
        else if(nindex == 9 && findex == 8)
			return false;
        else if(nindex == 10 && findex == 11)
			return false;
        else if(nindex == 11 && findex == 10)
			return false;
        else if(nindex == 4 && findex == 5)
			return false;
        else if(nindex == 5 && findex == 4)
			return false;
		else 
			return true;      
	}

	/**
	 * Opens the shared phone dialog for the tapped row, prefilled from numberDetails. Save starts
	 * ProfileEditTelephoneTask and Delete starts ProfileDeleteTelephoneTask, and both find the row
	 * through numberDetailPosition, set here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
	{
		numberDetailPosition = position;
		
		EditTelephoneDialog = new Dialog(Profile_Activity.this, android.R.style.Theme_Translucent_NoTitleBar);
		EditTelephoneDialog.setContentView(R.layout.dialog_edit_phonenumber);
		EditTelephoneDialog.findViewById(R.id.iv_menu).setVisibility(View.GONE);

		sp_country_code = (Spinner)EditTelephoneDialog.findViewById(R.id.dl_add_sp_contry);
		sp_country_code.setAdapter(countryadapter);
		// The spinner position is the index of the row's phone_code in country_code_value, whose
		// entries line up with countryadapter's rows.
		sp_country_code.setSelection(country_code_value.indexOf(numberDetails.get(position).phone_code));

		((EditText)(EditTelephoneDialog.findViewById(R.id.dl_add_telephone))).setText(numberDetails.get(position).phone);
		((EditText)(EditTelephoneDialog.findViewById(R.id.dl_add_code))).setText(numberDetails.get(position).code);

		((EditText)(EditTelephoneDialog.findViewById(R.id.first_name))).setText(numberDetails.get(position).firstname);
		((EditText)(EditTelephoneDialog.findViewById(R.id.last_name))).setText(numberDetails.get(position).lastname);

		sp_native_language = (Spinner)EditTelephoneDialog.findViewById(R.id.dl_add_native_lang);
		sp_native_language.setAdapter(native_lang_adapter);
		// The selected position is the index of the row language's name in Language_name, applied
		// to the native and foreign spinners in the same way.
		sp_native_language.setSelection(Language_name.indexOf(numberDetails.get(position).native_lang.name));

		sp_foreign_language = (Spinner)EditTelephoneDialog.findViewById(R.id.dl_add_foreign_lang);
		sp_foreign_language.setAdapter(foreign_lang_adapter);
		sp_foreign_language.setSelection(Language_name.indexOf(numberDetails.get(position).foreign_lang.name));

		EditTelephoneDialog.show();

		// Back dismisses the dialog without saving.
		ImageView btn_back= (ImageView) EditTelephoneDialog.findViewById(R.id.main_back);
		btn_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditTelephoneDialog.dismiss();
			}
		});

		Button btn_save = (Button)EditTelephoneDialog.findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The same online check as the other dialogs decides between starting the
						// edit task and showing the no-internet alert.
						if(GlobalData.isOnline(Profile_Activity.this))
							new ProfileEditTelephoneTask().execute();
						else
							new AlertDialog.Builder(Profile_Activity.this).setMessage(getResources().getString(R.string.err_internet)).setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
					}
				});		
			}
		});

		Button btn_delete = (Button)EditTelephoneDialog.findViewById(R.id.btn_del);
		btn_delete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(GlobalData.isOnline(Profile_Activity.this))
							new ProfileDeleteTelephoneTask().execute();
						else
							new AlertDialog.Builder(Profile_Activity.this).setMessage(getResources().getString(R.string.err_internet)).setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
					}
				});				
			}
		});
	}

	/**
	 * Runs the same validation chain and request flow as the add task, adding the row's phone_id
	 * and sending a Profile_Edit_Telephone. On success it also refreshes the stored language
	 * settings when the edited number equals the one saved under PREFS_phone_number.
	 */
	private class ProfileEditTelephoneTask extends AsyncTask<Void, Void, Void>
	{
		private Boolean error = false;
		private String message;
		String EditTelephoneResp;
		String phone_id,code,phone,phone_code, native_language, foreign_language, enterdNum, validNum;
		ErrorMgmt errMgmt = new ErrorMgmt();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try
			{        
				String email = prefs.getString(GlobalData.PREFS_email, "");
				String  password = prefs.getString(GlobalData.PREFS_password, "");

				// numberDetailPosition must still point at the row opened in onItemClick, or a
				// different row's phone_id is sent.
				phone_id= numberDetails.get(numberDetailPosition).phone_id;

				phone_code = country_code_value.get(sp_country_code.getSelectedItemPosition());

				if(!phone_code.equals("Code"))
				{
					phone = ((EditText)(EditTelephoneDialog.findViewById(R.id.dl_add_telephone))).getText().toString();
					// Holds the bare number at first, then is replaced by dial code plus number
					// once the server accepts the edit.
					enterdNum = phone;
					if(!phone.equals(""))
					{
						code = ((EditText)(EditTelephoneDialog.findViewById(R.id.dl_add_code))).getText().toString();
						if(code.length()>=4 && code.length()<=6)
						{
							native_language = Language_code.get(sp_native_language.getSelectedItemPosition());
							if(!native_language.equals(""))
							{
								foreign_language = Language_code.get(sp_foreign_language.getSelectedItemPosition());
								if(!foreign_language.equals(""))
								{
									if(setLanguageCombination(sp_native_language.getSelectedItemPosition(), sp_foreign_language.getSelectedItemPosition()))
									{			
										String firstname = ((EditText)(EditTelephoneDialog.findViewById(R.id.first_name))).getText().toString();
										String lastname = ((EditText)(EditTelephoneDialog.findViewById(R.id.last_name))).getText().toString();

										Profile_Edit_Telephone editphone = new Profile_Edit_Telephone(firstname,lastname, phone_id, phone_code, phone, code, native_language, foreign_language, email, password);
										GsonBuilder gsonb = new GsonBuilder();
										Gson gson = gsonb.create();
										String data = gson.toJson(editphone, Profile_Edit_Telephone.class);
										String crypted= EncodeDecodeApi.encodeApiFieldStr(data);
										Log.i(TAG, "crypted- " + crypted);
										EditTelephoneResp = EncodeDecodeApi.encodeApiSentStr(crypted);
										Log.d(TAG, "Response = " + EditTelephoneResp);
										
										error = errMgmt.isError(EditTelephoneResp);
					 		        	message = errMgmt.getMessage();
										
										if(!error)
										{	
											JSONObject jObject = new JSONObject(EditTelephoneResp);


													enterdNum= phone_code+phone;
													if(!jObject.isNull("phone_number"))
													{
														validNum = jObject.getString("phone_number");
													}

										    
										}
									}
									else
									{
										error=true;
										message = getResources().getString(R.string.req_choose_diff_language);
									}
								}
								else
								{
									error=true;
									message = getResources().getString(R.string.err_choose_fore_lang);
								}
							}			      
							else
							{
								error=true;
								message = getResources().getString(R.string.err_choose_native_lang);
							}
						}
						else
						{
							error=true;
							message = getResources().getString(R.string.code);
						}
					}
					else
					{
						error=true;
						message = getResources().getString(R.string.err_enter_telephone);
					}
				}
				else
				{
					error=true;
					message = getResources().getString(R.string.req_choose_countrycode);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Unlike the add task, any exception is reported with the generic communication
				// error instead of the exception's own text.
				error=true;
				message = getResources().getString(R.string.server_comunication_error);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(!error)
			{					
				Toast.makeText(Profile_Activity.this, getResources().getString(R.string.succ_edit), Toast.LENGTH_SHORT).show();
				
					// validNum+"" turns a missing phone_number into the text "null", so equals
					// never receives null here.
					if(prefs.getString(GlobalData.PREFS_phone_number, "").equals(validNum+""))
					{
						// Each language name is found by taking the code's index in Language_code
						// and reading Language_name at that index, so the two lists must stay
						// aligned.
						prefs.edit().putString(GlobalData.PREFS_MyLanguage,Language_name.get(Language_code.indexOf(native_language))).commit();
						prefs.edit().putString(GlobalData.PREFS_SndLanguage,Language_name.get(Language_code.indexOf(foreign_language))).commit();
						LanguageHandler languages = LanguageHandler.getInstance();
						// The stored IDs are positions in the handler's native and foreign lists,
						// found by looking up each language by its code.
						prefs.edit().putInt(GlobalData.PREFS_MyLanguageID,languages.getNativeLanguages().indexOf(languages.getByCode(native_language))).commit();
						prefs.edit().putInt(GlobalData.PREFS_SndLanguageID,languages.getForeignLanguages().indexOf(languages.getByCode(foreign_language))).commit();
					}
					
					if(!enterdNum.equals(validNum))
					{
						message = getResources().getString(R.string.req_change_no_1) +enterdNum+ getResources().getString(R.string.req_change_no_2)+ validNum+ getResources().getString(R.string.req_change_no_3);	 				
							
					}	
					else
					{
						message = getResources().getString(R.string.succ_add_telephone_message1) +" "+ validNum+" "+ getResources().getString(R.string.succ_add_telephone_message2);	 				
					}			
					
					new AlertDialog.Builder(Profile_Activity.this).setMessage(message).setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Profile_Activity.this,Profile_Activity.class));
							finish();
						}
					}).show();
			}				
			else
			{
				if(errMgmt.islogout())
				{
					new AlertDialog.Builder(Profile_Activity.this).setMessage(message).setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							moveToLogin();
						}
					}).show();
				}else
				new AlertDialog.Builder(Profile_Activity.this).setMessage(message).setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
			}
		}
	}

	/**
	 * Deletes the row at numberDetailPosition by sending its phone_id with the stored credentials.
	 * Success restarts the activity at once, without a confirmation dialog.
	 */
	private class ProfileDeleteTelephoneTask extends AsyncTask<Void, Void, Void>
	{
		private Boolean error = false;
		private String message;
		String phone_id;
		ErrorMgmt errMgmt = new ErrorMgmt();


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try
			{        
				String email = prefs.getString(GlobalData.PREFS_email, "");
				String password = prefs.getString(GlobalData.PREFS_password, "");

				phone_id= numberDetails.get(numberDetailPosition).phone_id;

				Profile_Delete_Telephone deletephone = new Profile_Delete_Telephone(phone_id, email, password);
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				String data = gson.toJson(deletephone, Profile_Delete_Telephone.class);
				String crypted= EncodeDecodeApi.encodeApiFieldStr(data);
				Log.i(TAG, "crypted- " + crypted);
				String resp = EncodeDecodeApi.encodeApiSentStr(crypted);
				Log.d(TAG, "Response = " + resp);
				
				error = errMgmt.isError(resp);
	        	message = errMgmt.getMessage();

			}
			catch(Exception e)
			{
				// Exceptions become an error carrying the exception's own message.
				error=true;
				message = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(!error)
			{					
				Toast.makeText(Profile_Activity.this, getResources().getString(R.string.succ_delete), Toast.LENGTH_SHORT).show();
				Intent i= new Intent(Profile_Activity.this,Profile_Activity.class);
				startActivity(i);
				finish();
			}				
			else
			{
				if(errMgmt.islogout())
				{
					new AlertDialog.Builder(Profile_Activity.this).setMessage(message).setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							moveToLogin();
						}
					}).show();
				}else
				new AlertDialog.Builder(Profile_Activity.this).setMessage(message).setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
			}
		}
	}

	/**
	 * Validates the edit-profile dialog and sends a Profile_Edit that holds the stored email and
	 * password together with the new email, password, user and name.
	 */
	private class ProfileEditTask extends AsyncTask<Void, Void, Void>
	{
		private Boolean error = false;
		String user, name, email, email_new, password, pass_new;
		private String message;
		ErrorMgmt errMgmt = new ErrorMgmt();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try
			{    
				user = ((EditText)(EditProfileDialog.findViewById(R.id.dl_ep_user))).getText().toString();
				// Username and name each need at least 4 characters; "abc" as the username fails
				// with err_re_enter_user.
				if(user.length()>=4)
				{ 
					name = ((EditText)(EditProfileDialog.findViewById(R.id.dl_ep_name))).getText().toString();
					if(name.length()>=4)
					{
						email = prefs.getString(GlobalData.PREFS_email, "");
						password = prefs.getString(GlobalData.PREFS_password, "");
						email_new = ((EditText)(EditProfileDialog.findViewById(R.id.dl_ep_email))).getText().toString();
						// An empty email field keeps the stored email, and that value must still
						// pass isEmailValid.
						if(email_new.equals(""))
							email_new = email;
						if(GlobalData.isEmailValid(email_new))
						{
							pass_new = ((EditText)(EditProfileDialog.findViewById(R.id.dl_ep_password))).getText().toString();
							// An empty password field keeps the stored password, and the result
							// must be at least 6 characters, so a stored password shorter than 6
							// also blocks the save.
							if(pass_new.equals(""))
								pass_new = password;
							if(pass_new.length()>=6)
							{
								Profile_Edit editprofile = new Profile_Edit(email, password, email_new, pass_new, user, name);
								GsonBuilder gsonb = new GsonBuilder();
								Gson gson = gsonb.create();
								String data = gson.toJson(editprofile, Profile_Edit.class);
								String crypted= EncodeDecodeApi.encodeApiFieldStr(data);
								Log.d(TAG, "crypted- " + crypted);
								String resp = EncodeDecodeApi.encodeApiSentStr(crypted);
								Log.d(TAG, "Response = " + resp);

	        					error = errMgmt.isError(resp);
	        		        	message = errMgmt.getMessage();

							}
							else
							{
								error=true;
								message = getResources().getString(R.string.err_re_enter_password);
							}
						}
						else
						{
							error=true;
							message = getResources().getString(R.string.err_re_enter_email);
						}
					}
					else
					{
						error=true;
						message = getResources().getString(R.string.err_re_enter_name);
					}
				}
				else
				{
					error=true;
					message = getResources().getString(R.string.err_re_enter_user);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				error=true;
				message = getResources().getString(R.string.server_comunication_error);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(!error)
			{					
				Toast.makeText(Profile_Activity.this, getResources().getString(R.string.succ_edit), Toast.LENGTH_SHORT).show();
				
				// The new email, password and username are saved only after the server accepts
				// them, so later requests use the new values; name is not stored locally.
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString(GlobalData.PREFS_email, email_new);
				edit.putString(GlobalData.PREFS_password, pass_new);
				edit.putString(GlobalData.PREFS_username, user);
				edit.commit();
				
				Intent i= new Intent(Profile_Activity.this,Profile_Activity.class);
				startActivity(i);
				finish();
			}				
			else
			{
				if(errMgmt.islogout())
				{
					new AlertDialog.Builder(Profile_Activity.this).setMessage(message).setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							moveToLogin();
						}
					}).show();
				}else
				new AlertDialog.Builder(Profile_Activity.this).setMessage(message).setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
			}
		}
	}

	/**
	 * Fetches the profile with the stored credentials and fills uname, id, name and numberDetails;
	 * onPostExecute then pushes these to the header views and the list adapter.
	 */
	private class ProfileDetailTask extends AsyncTask<Void, Void, Void>
	{
		private Boolean error = false;
		private String message;
		ErrorMgmt errMgmt = new ErrorMgmt();	
			
			//*******************************************
    		// On PreExecute of task make progress bar
    		// visible and build the language lists
    		//*******************************************
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog.show();
			setLanguageflag();
		}
		
			//*******************************************
    		// doInBackground loads the profile details
    		//*******************************************
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{  
				String email = prefs.getString(GlobalData.PREFS_email, "");

				// The stored email must pass isEmailValid and the password must be 6 to 20
				// characters before any request is sent; otherwise the matching re-enter message
				// is shown.
				if(GlobalData.isEmailValid(email))
				{
					Log.d(TAG, "mEmail - "+email);

					String password = prefs.getString(GlobalData.PREFS_password, "");
					if(password.length()>=6 && password.length()<=20)
					{
						Profile_View pv= new Profile_View(email, password);
						Gson gson= new GsonBuilder().create();
						String data= gson.toJson(pv, Profile_View.class);
						
						String crypted = EncodeDecodeApi.encodeApiFieldStr(data);
						Log.d(TAG, "crypted- "+crypted);
						
						String crypt_resp = EncodeDecodeApi.encodeApiSentStr(crypted);
						Log.d(TAG, "Encrypt Response = "+crypt_resp);

						try
						{
							// A response that parses directly as a JSON object is only checked for
							// an error; profile fields are read only from a decoded response.
							new JSONObject(crypt_resp);
				        	error = errMgmt.isError(crypt_resp);
				        	message = errMgmt.getMessage();
						}
						catch (JSONException e)
						{
							// Not plain JSON: the response is encoded and must be decoded first
							String resp = EncodeDecodeApi.decodeApiResStr(crypt_resp);
							Log.d(TAG, "Response = "+resp);

							error = errMgmt.isError(resp);
				        	message = errMgmt.getMessage();
								
							//**************************************************
		    				// After getting result from server get value you 
		    				// need and put it in your array list 
		    				//**************************************************
							if(!error)
							{
								try
								{
						        	JSONObject objResult = new JSONObject(resp);

		        					// Each field is copied only when present and non-null, so a
		        					// missing field keeps its earlier value.
		        					if(!objResult.isNull("user"))
		        					{
		        						uname = objResult.getString("user");
		        					}
		    						if(!objResult.isNull("email"))
		    						{
		    							id = objResult.getString("email");
		    						}
		    						if(!objResult.isNull("name"))
		    						{
		    							name = objResult.getString("name");
		    						}

		    						if(!objResult.isNull("telephone"))
		    						{
		    							JSONArray arrTelephone = objResult.getJSONArray("telephone");
		    							// An empty telephone array leaves numberDetails unchanged;
		    							// a non-empty one replaces its contents.
		    							if(arrTelephone.length()>0)
		    							{
		    								// clear() keeps the same list object that
		    								// numberAdapter was given in SetUpView, so
		    								// notifyDataSetChanged picks up the new rows.
		    								numberDetails.clear();
		    								LanguageHandler languageHandler = LanguageHandler.getInstance();

		    								for(int j=0;j<arrTelephone.length();j++)
		    								{				
		    									JSONObject objTelephoneNumber = arrTelephone.getJSONObject(j);
		    									TelephoneNumber tn = new TelephoneNumber();

		    									if(!objTelephoneNumber.isNull("phone_code"))
		    										tn.phone_code = objTelephoneNumber.getString("phone_code");
		    									if(!objTelephoneNumber.isNull("phone"))
		    										tn.phone = objTelephoneNumber.getString("phone");
		    									if(!objTelephoneNumber.isNull("firstname"))
		    										tn.firstname = objTelephoneNumber.getString("firstname");
		    									if(!objTelephoneNumber.isNull("lastname"))
		    										tn.lastname = objTelephoneNumber.getString("lastname");
		    									if(!objTelephoneNumber.isNull("telephone"))
		    										tn.telephone = objTelephoneNumber.getString("telephone");
		    									if(!objTelephoneNumber.isNull("code"))
		    										tn.code = objTelephoneNumber.getString("code");
		    									
		    									if(!objTelephoneNumber.isNull("native_language")){
		    										String lang = objTelephoneNumber.getString("native_language");
		    										// getByCode maps the language code to a
		    										// LanguageWithFlag, and onItemClick later reads that
		    										// object's name to choose the spinner position.
		    										tn.native_lang = languageHandler.getByCode(lang);
		    									}
		    									
		    									if(!objTelephoneNumber.isNull("foreign_language")){
		    										String lang = objTelephoneNumber.getString("foreign_language");
		    										tn.foreign_lang = languageHandler.getByCode(lang);
		    									}
		    									
		    									if(!objTelephoneNumber.isNull("phone_id"))
		    										tn.phone_id = objTelephoneNumber.getString("phone_id");
		    																	
		    									numberDetails.add(tn);
		    								}
		    							}
		    						}
						        }
						        catch(JSONException e1)
						        {
						        	e1.printStackTrace();
						        	error=true;
						        	message = getResources().getString(R.string.server_comunication_error);
						        }
							}
						}
					}
					else
					{
						error=true;
						message = getResources().getString(R.string.err_re_enter_password);
					}
				}
				else
				{
					error=true;
					message = getResources().getString(R.string.err_re_enter_email);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				error=true;
				message = getResources().getString(R.string.server_comunication_error);
			}
			return null;
		}
		
			//*******************************************
    		// onPostExecute of task
    		//*******************************************
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			// Skips dismissing the dialog and updating the views when the activity is already
			// finishing, for example after a write task has restarted it.
			if (!isFinishing())
			try
			{ 	
				progressDialog.dismiss();
				if(!error)
				{
					// Each value is shown after its resource label; a field that never arrived is
					// still null and shows as "null".
					tv_username.setText(getResources().getString(R.string.txt_username)+uname);
					tv_emailid.setText(getResources().getString(R.string.txt_emailid)+id);
					tv_name.setText(getResources().getString(R.string.txt_name)+name);
					// notifyDataSetChanged makes the list show the rows added to numberDetails in
					// the background.
					numberAdapter.notifyDataSetChanged();
				}
				else
				{
					if(errMgmt.islogout())
					{
						new AlertDialog.Builder(Profile_Activity.this).setMessage(message).setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								moveToLogin();
							}
						}).show();
					}else
					new AlertDialog.Builder(Profile_Activity.this).setMessage(message).setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
				}
			}
			catch(Exception e)
			{
				// Any failure while updating the views is only printed.
				e.printStackTrace();
			}
		}
	}
}
