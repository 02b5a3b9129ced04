/*
 * Feeds a country list to a spinner. Each row is a TextView with the country's name and, when a
 * drawable named after its flag_iso exists, that flag on the right. The second constructor builds
 * the list from parallel name and code lists. Both view methods inflate a new row on every call,
 * ignore convertView, and catch any Exception by returning null. Drop-down rows also load a
 * typeface from assets on each call and log when no flag drawable is found.
 */
package com.albeto.lexifone.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.albeto.lexifone.R;
import com.albeto.lexifone.classes.LanguageWithFlag;
import com.albeto.lexifone.utils.GlobalData;
import com.albeto.lexifone.utils.Log;

import java.util.ArrayList;

public class Login_CountrySpinnerAdapter implements SpinnerAdapter {

    private ArrayList<LanguageWithFlag> LangWithFlag;
    private Context mContext;
    private Resources r;

    public Login_CountrySpinnerAdapter(Context c,
                                 ArrayList<LanguageWithFlag> LangWithFlag) {
        this.mContext = c;
        this.LangWithFlag = LangWithFlag;
        r = c.getResources();
    }

    /**
     * The country-code spinner: names shown, with the dialing codes alongside at the same
     * positions.
     */
    public Login_CountrySpinnerAdapter(Context c, ArrayList<String> names, ArrayList<String> codes) {
        this(c, new ArrayList<LanguageWithFlag>());
        // Each entry pairs names.get(i) with codes.get(i). codes needs at least as many elements
        // as names, or get throws IndexOutOfBoundsException.
        for (int i = 0; i < names.size(); i++) {
            LanguageWithFlag country = new LanguageWithFlag();
            country.name = names.get(i);
            country.code = codes.get(i);
            LangWithFlag.add(country);
        }
    }

    public int getCount() {
        return (LangWithFlag.size());
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return (0);
    }

    public int getItemViewType(int i) {
        return (0);
    }

    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }

    public View getView(int i, View convertView, ViewGroup viewGroup) {
        try {
            LanguageWithFlag objLanguageWithFlag = LangWithFlag.get(i);
            if (objLanguageWithFlag != null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView text = (TextView) inflater.inflate(R.layout.spinner_item_with_flag_for_country, viewGroup,
                        false);

                text.setText(objLanguageWithFlag.name);
                // getIdentifier resolves a "drawable/<name>" string in this package to a resource
                // id and returns 0 when there is none, so the > 0 test skips the flag. For
                // example, a flag_iso of "fr" looks up drawable/fr.
                String uri = "drawable/"
                        + objLanguageWithFlag.flag_iso;
                int imageResource = r.getIdentifier(uri, null,
                        mContext.getPackageName());
                if (imageResource > 0) {
                    text.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            r.getDrawable(imageResource), null);
                }
                return text;
            }
            // Reached only when the list holds a null entry at this position.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getViewTypeCount() {
        return (0);
    }

    public boolean hasStableIds() {
        return (false);
    }

    public boolean isEmpty() {
        return 	(false);

    }

    public View getDropDownView(int i, View convertView, ViewGroup viewGroup) {

        try {
            LanguageWithFlag objLanguageWithFlag = LangWithFlag.get(i);
            if (objLanguageWithFlag != null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView text = (TextView) inflater.inflate(R.layout.spinner_item_with_flag_for_country, viewGroup,
                        false);

                // Only drop-down rows use GlobalData.FONT_HINDI. The closed spinner row keeps the
                // layout's typeface.
                final Typeface font = Typeface.createFromAsset(mContext.getAssets(), GlobalData.FONT_HINDI);
                text.setTypeface(font);

                text.setText(objLanguageWithFlag.name);
                String uri = "drawable/" + objLanguageWithFlag.flag_iso;
                int imageResource = r.getIdentifier(uri, null, mContext.getPackageName());
                if (imageResource > 0) {
                    text.setCompoundDrawablesWithIntrinsicBounds(null, null, r.getDrawable(imageResource), null);
                } else {
                    // Unlike getView, a missing flag here is logged together with the name that
                    // was looked up.
                    Log.i("flag_iso not found", "uri : " + uri);
                }
                return text;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
