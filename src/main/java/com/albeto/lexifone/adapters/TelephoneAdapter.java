/*
 * Lists a profile's telephone numbers. Each row shows the owner's full name, an authorisation
 * code, the number, and the native and foreign language names with their flags. getView installs a
 * click listener on each row that passes the row's position to the OnItemClickListener given to
 * the constructor. The Holder attaches itself to the row's tag when it inflates the row, which
 * lets getView read it back from a recycled view.
 */
package com.albeto.lexifone.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albeto.lexifone.R;
import com.albeto.lexifone.classes.TelephoneNumber;

import java.util.ArrayList;

public class TelephoneAdapter extends BaseAdapter {
    private Context mContext;
    private Resources mResources;
    private ArrayList<TelephoneNumber> numbers = new ArrayList<TelephoneNumber>();
    /**
     * Called from each row's click listener. The constructor stores it as given.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public TelephoneAdapter(Context c, ArrayList<TelephoneNumber> numbers, AdapterView.OnItemClickListener onItemClickListener) {
        super();
        mContext = c;
        mResources = mContext.getResources();
        mOnItemClickListener = onItemClickListener;
        this.numbers = numbers;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder(mContext, parent);
            convertView = holder.mView;
        } else {
            // The tag was set in the Holder constructor, so the new-view branch needs no setTag
            // call.
            holder = (Holder) convertView.getTag();
        }

        TelephoneNumber item = numbers.get(position);

        holder.txt_firstname.setText(item.firstname + " " + item.lastname);

        // The code goes on its own line under the localized label.
        holder.txt_auth_num.setText(mContext.getString(R.string.txt_code) + "\n" + item.code);

        String uri;
        int imageResource;

        holder.txt_telephone.setText(item.telephone);

        holder.txt_native_lang.setText(item.native_lang.name);
        uri = "drawable/" + item.native_lang.flag_iso;
        // getIdentifier returns 0 for an unknown flag name, which selects the else branch below.
        imageResource = mResources.getIdentifier(uri, null, mContext.getPackageName());

        if (imageResource > 0) {
            holder.txt_native_lang.setCompoundDrawablesWithIntrinsicBounds(null, null, mResources.getDrawable(imageResource), null);
        } else {
            // a recycled row must not keep the previous row's flag
            holder.txt_native_lang.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        holder.txt_fore_lang.setText(item.foreign_lang.name);
        uri = "drawable/" + item.foreign_lang.flag_iso;
        imageResource = mResources.getIdentifier(uri, null, mContext.getPackageName());

        if (imageResource > 0) {
            holder.txt_fore_lang.setCompoundDrawablesWithIntrinsicBounds(null, null, mResources.getDrawable(imageResource), null);
        } else {
            holder.txt_fore_lang.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // A new listener is set on every bind. It replaces the listener from the row's previous
        // position, because a view keeps only one click listener. position is final so the
        // anonymous class can capture it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parent and view are passed as null and the id as 0, so the listener can rely on
                // position alone.
                mOnItemClickListener.onItemClick(null, null, position, 0);
            }
        });

        return convertView;
    }

    private static class Holder {
        View mView;
        private TextView txt_firstname;
        private TextView txt_telephone;
        private TextView txt_native_lang;
        private TextView txt_fore_lang;
        private TextView txt_auth_num;

        public Holder(Context context, ViewGroup parent) {
            mView = LayoutInflater.from(context).inflate(R.layout.profile_phone_row, parent, false);


            txt_firstname = (TextView) mView.findViewById(R.id.txt_firstname);
            txt_telephone = (TextView) mView.findViewById(R.id.txt_telephone);
            txt_native_lang = (TextView) mView.findViewById(R.id.txt_native_lang);
            txt_fore_lang = (TextView) mView.findViewById(R.id.txt_fore_lang);
            txt_auth_num = (TextView) mView.findViewById(R.id.txt_auth_num);

            mView.setTag(this);
        }
    }
}
