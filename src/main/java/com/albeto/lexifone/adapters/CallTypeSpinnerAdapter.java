package com.albeto.lexifone.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.albeto.lexifone.R;

/**
 * The call types of the main screen: direct, translation and face to face.
 */
public class CallTypeSpinnerAdapter extends ArrayAdapter<String> {

    public CallTypeSpinnerAdapter(Context c, String[] callTypes) {
        // This ArrayAdapter constructor needs the layout's root to be a TextView. Row i shows
        // callTypes[i].
        super(c, R.layout.spinner_item_with_flag, callTypes);
    }
}
