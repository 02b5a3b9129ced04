/*
 * Drives the main language spinner from a list of languages with flags. getItem, getItemId,
 * getView and getDropDownView all map a position past the end of the list to the first entry. For
 * example, position 5 in a three-entry list shows entry 0. The closed spinner row is restyled as
 * single-line white text on a transparent background, and drop-down rows get vertical padding.
 */
package com.albeto.lexifone.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import com.albeto.lexifone.R;
import com.albeto.lexifone.classes.LanguageWithFlag;
import com.albeto.lexifone.views.SpinnerItemWithFlagHolder;

import java.util.ArrayList;

public class Main_LanguageSpinnerAdapter implements SpinnerAdapter {

    private final String TAG = getClass().getName();
    private ArrayList<LanguageWithFlag> LangWithFlag;
    private Context mContext;
    private Resources r;

    public Main_LanguageSpinnerAdapter(Context c, ArrayList<LanguageWithFlag> LangWithFlag) {
        mContext = c;
        this.LangWithFlag = LangWithFlag;
        r = c.getResources();
    }

    @Override
    public int getCount() {
        return LangWithFlag.size();
    }

    @Override
    public Object getItem(int i) {
        // Clamp: an i of 3 in a list of size 3 becomes 0, while an i of 2 stays 2. Negative
        // positions are passed through unchanged.
        int index = 0;
        if (i >= LangWithFlag.size()) {
            index = 0;
        } else {
            index = i;
        }
        return LangWithFlag.get(index);
    }

    @Override
    public long getItemId(int i) {
        int index = 0;
        if (i >= LangWithFlag.size()) {
            index = 0;
        } else {
            index = i;
        }
        // The id is the entry's own id field, not its position.
        return LangWithFlag.get(index).id;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        int index = 0;
        if (i >= LangWithFlag.size()) {
            index = 0;
        } else {
            index = i;
        }
        LanguageWithFlag objLanguageWithFlag = LangWithFlag.get(index);
        SpinnerItemWithFlagHolder holder = new SpinnerItemWithFlagHolder();
        convertView = holder.getView(mContext, convertView, viewGroup, objLanguageWithFlag);
        // These settings are applied after the holder builds the row, so they override whatever
        // the holder set for line count, text colour and background.
        holder.mText.setSingleLine(true);
        holder.mText.setTextColor(Color.WHITE);
        holder.mView.setBackgroundColor(Color.TRANSPARENT);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public View getDropDownView(int i, View convertView, ViewGroup viewGroup) {
        int index = 0;
        if (i >= LangWithFlag.size()) {
            index = 0;
        } else {
            index = i;
        }
        LanguageWithFlag objLanguageWithFlag = LangWithFlag.get(index);
        SpinnerItemWithFlagHolder holder = new SpinnerItemWithFlagHolder();
        convertView = holder.getDropDownView(mContext, convertView, viewGroup, objLanguageWithFlag);
        // Put padding position of items in spinner
        final int padding = (int) mContext.getResources().getDimension(R.dimen.spinner_dropdown_padding);
        // The padding is applied to the holder's view after the drop-down row is built. Top and
        // bottom get the same value, while left and right get zero.
        holder.mView.setPadding(0, padding, 0, padding);
        return convertView;
    }

}
