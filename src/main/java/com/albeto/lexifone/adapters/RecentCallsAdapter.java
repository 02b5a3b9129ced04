/*
 * Lists recent calls. Each row shows a call-type icon, the route the call went via, the contact
 * number, and the date with its space turned into a line break. The count is cached when the
 * adapter is built and refreshed only by notifyDataSetChanged. The list view therefore sees
 * changes to the backing list only after that call. Rows are recycled through a Holder held in the
 * view's tag.
 */
package com.albeto.lexifone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeto.lexifone.R;
import com.albeto.lexifone.classes.RecentCall;

import java.util.ArrayList;

public class RecentCallsAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Cached copy of recentcallsNumber.size(), returned by getCount.
     */
    private int totalnumber;


    private ArrayList<RecentCall> recentcallsNumber = new ArrayList<RecentCall>();

    public RecentCallsAdapter(Context c,
                              ArrayList<RecentCall> recentcallsNumber) {
        super();
        mContext = c;
        this.recentcallsNumber = recentcallsNumber;
        totalnumber = recentcallsNumber.size();

    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes the cached count, before the observers read it; without this call getCount
        // keeps the old size.
        totalnumber = recentcallsNumber.size();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return totalnumber;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            holder = new Holder(inflater, parent);
            convertView = holder.rowView;
            convertView.setTag(holder);
        } else {
            // Recycled rows already carry the Holder tag set when they were inflated.
            holder = (Holder) convertView.getTag();
        }
        final RecentCall recentcalls_Detail = recentcallsNumber
                .get(position);
        if (recentcalls_Detail != null) {
            // callType "1" shows the f2f icon and hides the contact label with GONE, so the label
            // takes no space. "2" uses the translate icon, and any other value falls to the
            // direct-call icon. Both non-"1" branches set the contact text and make it visible
            // again, which a recycled row last hidden by a "1" entry needs.
            if (recentcalls_Detail.callType.equals("1")) {
                holder.iv_calltype.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.f2f));
                holder.txt_callvia.setText(mContext.getResources().getString(
                        R.string.txt_callvia)
                        + " " + recentcalls_Detail.callvia);
                holder.txt_contact.setVisibility(View.GONE);
            } else if (recentcalls_Detail.callType.equals("2")) {
                holder.iv_calltype.setImageDrawable(mContext
                        .getResources()
                        .getDrawable(R.drawable.calltranslate_to_mobile));


                holder.txt_callvia.setText(mContext.getResources().getString(
                        R.string.txt_callvia)
                        + " " + recentcalls_Detail.callvia);
                holder.txt_contact
                        .setText(mContext.getResources().getString(
                                R.string.txt_contact)
                                + " " + recentcalls_Detail.contactNumber);
                holder.txt_contact.setVisibility(View.VISIBLE);
            } else {
                holder.iv_calltype.setImageDrawable(mContext
                        .getResources()
                        .getDrawable(R.drawable.direct_calls_to_mobile));


                holder.txt_callvia.setText(mContext.getResources().getString(
                        R.string.txt_callvia)
                        + " " + recentcalls_Detail.callvia);
                holder.txt_contact
                        .setText(mContext.getResources().getString(
                                R.string.txt_contact)
                                + " " + recentcalls_Detail.contactNumber);
                holder.txt_contact.setVisibility(View.VISIBLE);
            }
            String callDate = recentcalls_Detail.callDate;
            // Each space becomes a newline, so "date time" prints on two lines. A value with more
            // spaces splits into more lines.
            callDate = callDate.replace(" ","\n");

            holder.txt_date.setText(callDate);
        }
        return convertView;
    }

    /**
     * Holds the four child views of one recentcalls_number_row. It is public and static, so code
     * outside this adapter can create it without an adapter instance.
     */
    public static class Holder {
        public View rowView;
        public TextView txt_contact;
        public ImageView iv_calltype;
        public TextView txt_callvia;
        public TextView txt_date;

        public Holder(LayoutInflater inflater, ViewGroup parent) {
            rowView = inflater
                    .inflate(R.layout.recentcalls_number_row, parent, false);

            txt_contact = (TextView) rowView.findViewById(R.id.txt_contact);
            iv_calltype = (ImageView) rowView.findViewById(R.id.iv_calltype);
            txt_callvia = (TextView) rowView.findViewById(R.id.txt_callvia);
            txt_date = (TextView) rowView.findViewById(R.id.txt_date);
        }
    }
}
