/*
 * Builds two full-screen translucent dialogs. showCustomNumberDialog lets the user view, edit or
 * pick a phone number and hands the chosen text to a Callback. It switches between a view mode and
 * an edit mode by toggling the number field and two button groups, and it opens a second list
 * dialog for picking from existing numbers. createTutorialDialog shows one image that closes on
 * touch. getInstance creates a single shared instance on first use.
 */
package com.albeto.lexifone.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.albeto.lexifone.Base_Activity;
import com.albeto.lexifone.R;
import com.albeto.lexifone.adapters.LanguageSpinnerAdapter;
import com.albeto.lexifone.classes.LanguageWithFlag;

import java.util.ArrayList;

public class DialogFactory {
    /**
     * From showCustomNumberDialog it receives the clicked view and the number text as a String.
     */
    public interface Callback {
        void onClick(View v, Object data);
    }

    private static DialogFactory mInstance = null;

    public static DialogFactory getInstance() {
        if (mInstance == null)
            mInstance = new DialogFactory();
        return mInstance;
    }

    //To manage that no one can instantiate new object from this class
    private DialogFactory() {
    }

    /**
     * number must be non-null, because its length chooses the starting mode. numbersArr is indexed
     * by row position in the languagesWithFlagArr list, so the two lists must be in the same order
     * and numbersArr must be at least as long. The dialog is already shown when it is returned.
     */
    public Dialog showCustomNumberDialog(final Base_Activity activity, String number, final ArrayList<LanguageWithFlag> languagesWithFlagArr, final ArrayList<String> numbersArr, final Callback callback) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_custom_access_number, null);

        // The root view only gets touches that no child consumed, so a tap outside the content
        // wrapper hides the keyboard and cancels the dialog.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                activity.hideKeyboard();
                dialog.cancel();
                return true;
            }
        });

        View contentWrapper = view.findViewById(R.id.content_wrapper);

        // Consuming every touch on the wrapper keeps taps inside the content from reaching the
        // root listener and closing the dialog.
        contentWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        dialog.setContentView(view);
        // The keyboard is hidden on any cancel, including the back key, and not only on the
        // outside tap.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.hideKeyboard();
            }
        });

        final EditText numberEditText = (EditText) view.findViewById(R.id.phone_number);
        View editBtn = view.findViewById(R.id.btn_edit);
        final View selectBtn = view.findViewById(R.id.btn_select);
        View saveBtn = view.findViewById(R.id.btn_save);
        View cancelBtn = view.findViewById(R.id.btn_cancel);
        final View viewButtonsWrapper = view.findViewById(R.id.ll_view_buttons_wrapper);
        final View editButtonsWrapper = view.findViewById(R.id.rl_edit_buttons_wrapper);
        View selectFromExistingBtn = view.findViewById(R.id.btn_select_from_existing);

        // Edit mode enables and focuses the field, shows the edit button group and opens the
        // keyboard.
        final View.OnClickListener setEditMode = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberEditText.setEnabled(true);
                numberEditText.setFocusable(true);
                numberEditText.setFocusableInTouchMode(true);
                viewButtonsWrapper.setVisibility(View.GONE);
                editButtonsWrapper.setVisibility(View.VISIBLE);
                numberEditText.requestFocus();
                activity.showKeyboard();
            }
        };

        // View mode disables the field and shows the view button group. The text is left as it is,
        // so cancel does not restore the previous number.
        final View.OnClickListener setViewMode = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberEditText.setEnabled(false);
                viewButtonsWrapper.setVisibility(View.VISIBLE);
                editButtonsWrapper.setVisibility(View.GONE);
            }
        };

        numberEditText.setText(number);
        editBtn.setOnClickListener(setEditMode);
        cancelBtn.setOnClickListener(setViewMode);

        // Neither listener reads its View argument, so null is passed here to apply the starting
        // mode directly: an empty number opens in edit mode, any other number in view mode.
        if (number.length() == 0)
            setEditMode.onClick(null);
        else
            setViewMode.onClick(null);

        // Shared by the select and save buttons. It passes the field's current text to the
        // callback, then hides the keyboard and dismisses the dialog.
        View.OnClickListener saveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onClick(view, numberEditText.getText().toString());
                activity.hideKeyboard();
                dialog.dismiss();
            }
        };

        selectBtn.setOnClickListener(saveClickListener);
        saveBtn.setOnClickListener(saveClickListener);

        AlertDialog.Builder existingNumbersBuilder = new AlertDialog.Builder(activity);
        ListView lv = new ListView(activity);
        lv.setBackgroundColor(Color.WHITE);

        // getView is routed to getDropDownView so that rows in this plain list use the adapter's
        // drop-down row layout.
        LanguageSpinnerAdapter accessNumberAdapter = new LanguageSpinnerAdapter(activity, languagesWithFlagArr) {
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                return getDropDownView(i, view, viewGroup);
            }
        };

        lv.setAdapter(accessNumberAdapter);
        existingNumbersBuilder.setView(lv);
        final AlertDialog existingNumbersDialog = existingNumbersBuilder.create();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The clicked row's position indexes numbersArr, and that number is copied into
                // the field.
                numberEditText.setText(numbersArr.get(position));
                activity.showKeyboard();
                numberEditText.requestFocus();
                existingNumbersDialog.dismiss();
            }

        });

        selectFromExistingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                existingNumbersDialog.show();
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Returned without being shown, so the caller must call show(). Any touch on the image
     * dismisses it.
     */
    public Dialog createTutorialDialog(final Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        View view = new View(context);
        view.setBackgroundResource(R.drawable.tutorial_image);

        dialog.setContentView(view);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dialog.dismiss();
                return true;
            }
        });

        return dialog;
    }
}
