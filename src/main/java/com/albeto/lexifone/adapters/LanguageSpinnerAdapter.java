/*
 * Supplies language entries with flags to a spinner, acting as both SpinnerAdapter and
 * ListAdapter. Each row and each drop-down row is built by a new SpinnerItemWithFlagHolder.
 * Drop-down rows get extra vertical padding from a dimension resource. The observer registration
 * methods are empty, so changes to the list are not announced to the spinner.
 */
package com.albeto.lexifone.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import com.albeto.lexifone.R;
import com.albeto.lexifone.classes.LanguageWithFlag;
import com.albeto.lexifone.views.SpinnerItemWithFlagHolder;

import java.util.ArrayList;

public class LanguageSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    private final String TAG = getClass().getName();
    private ArrayList<LanguageWithFlag> LangWithFlag;
    private Context mContext;
    private Resources r;

    public LanguageSpinnerAdapter(Context c, ArrayList<LanguageWithFlag> LangWithFlag) {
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
        return LangWithFlag.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the entry's hashCode. hasStableIds returns false, so the spinner does not rely
        // on these ids staying fixed.
        return (LangWithFlag.get(i).hashCode());
    }

    @Override
    public int getItemViewType(int i) {
        // IGNORE_ITEM_VIEW_TYPE tells the host view not to convert views by type for these rows.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LanguageWithFlag objLanguageWithFlag = LangWithFlag.get(i);
        // A holder is created on each call and receives convertView. Whether the old view is
        // reused is decided by SpinnerItemWithFlagHolder.
        SpinnerItemWithFlagHolder holder = new SpinnerItemWithFlagHolder();
        return holder.getView(mContext, convertView, viewGroup, objLanguageWithFlag);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return LangWithFlag.isEmpty();
    }

    @Override
    public View getDropDownView(int i, View convertView, ViewGroup viewGroup) {
        LanguageWithFlag objLanguageWithFlag = LangWithFlag.get(i);
        SpinnerItemWithFlagHolder holder = new SpinnerItemWithFlagHolder();
        convertView = holder.getDropDownView(mContext, convertView, viewGroup, objLanguageWithFlag);
        // Put padding position of items in spinner
        final int padding = (int) mContext.getResources().getDimension(R.dimen.spinner_dropdown_padding);
        // The padding is applied to holder.mView after getDropDownView has built the row. Top and
        // bottom get the same value, while left and right get zero.
        holder.mView.setPadding(0, padding, 0, padding);
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

}
