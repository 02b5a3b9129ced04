/*
 * Shows a list of contacts. Each row gives the contact's name, number, foreign language and id in
 * four text fields. Rows are reused through a Holder stored as the view's tag, and item ids are
 * simply list positions.
 */
package com.albeto.lexifone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albeto.lexifone.R;
import com.albeto.lexifone.classes.Contact;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Contact> mContacts = new ArrayList<Contact>();

    public ContactAdapter(Context c, ArrayList<Contact> contacts) {
        mContext = c;
        // Held by reference, so getCount and getView read the current contents of the caller's
        // list.
        mContacts = contacts;
    }

    @Override
    public int getCount() {
        return mContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;

        if (convertView == null) {
            holder = new Holder(mContext, parent);
            convertView = holder.mView;

            convertView.setTag(holder);
        } else {
            // Rows inflated here always carry a Holder tag. The cast relies on the list view
            // handing back only rows that came from this adapter.
            holder = (Holder) convertView.getTag();
        }

        Contact contact = mContacts.get(position);
        holder.txt_name.setText(contact.name);
        holder.txt_number.setText(contact.number);
        holder.txt_foreing.setText(contact.foreign_lang);
        holder.txt_id.setText(contact.id);
        return convertView;
    }

    /**
     * Inflates contact_row and looks up its four text fields once per row.
     */
    private static class Holder {
        private View mView;

        private TextView txt_name;
        private TextView txt_number;
        private TextView txt_foreing;
        private TextView txt_id;

        Holder(Context context, ViewGroup parent) {
            mView = LayoutInflater.from(context).inflate(R.layout.contact_row, parent, false);

            txt_name = (TextView) mView.findViewById(R.id.txt_name);
            txt_number = (TextView) mView.findViewById(R.id.txt_number);
            txt_foreing = (TextView) mView.findViewById(R.id.txt_foreing);
            txt_id = (TextView) mView.findViewById(R.id.txt_id);

        }
    }
}
