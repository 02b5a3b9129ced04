/*
 * Binds call-history records to list rows. Each row shows an icon chosen from the record's call
 * type, the called number, the start time and a formatted duration. The row count is cached when
 * the adapter is built and refreshed only in notifyDataSetChanged. Callers that change the backing
 * list must call it before the list view asks for the count again. Rows are recycled through a
 * Holder kept in each row view's tag.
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
import com.albeto.lexifone.classes.CallHistory_Res.CallHistory;
import com.albeto.lexifone.utils.GlobalData;

import java.util.ArrayList;

public class CallHistoryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Cached size of callHistorys. getCount returns this value rather than the live size of the
     * list.
     */
    private int totalCall;
    private ArrayList<CallHistory> callHistorys = new ArrayList<CallHistory>();


    public CallHistoryAdapter(Context c, ArrayList<CallHistory> callHistorys) {
        super();
        mContext = c;
        // The caller's list is kept by reference, so getView reads the entries as they currently
        // are. Only the count has to be refreshed.
        this.callHistorys = callHistorys;
        totalCall = callHistorys.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is cached, so list changes stay invisible to getCount until this runs again;
        // it is refreshed before the observers read it.
        totalCall = callHistorys.size();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return totalCall;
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
        // A row is inflated only when there is no view to recycle. The holder is stored as the
        // tag, so the getTag lookup below works for both new and recycled rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new Holder(inflater, parent);

            convertView = holder.rowView;
            convertView.setTag(holder);
        }
        holder = (Holder) convertView.getTag();
        final CallHistory call_Detail = callHistorys.get(position);

        holder.txt_Callto.setText(mContext.getResources().getString(R.string.txt_contact) + " " + call_Detail.call_num);

        if (call_Detail != null) {

            // F2F rows hide the number label with INVISIBLE, which keeps its space in the layout.
            // Every other type makes the label visible again, which a recycled row last used for
            // F2F needs. The two translated rates share one icon and the two non-translated rates
            // share another. Any other type sets no icon.
            if (call_Detail.call_type.equals("F2F")) {
                holder.call_type_1.setImageResource(R.drawable.f2f);
                holder.txt_Callto.setVisibility(View.INVISIBLE);
            } else {
                holder.txt_Callto.setVisibility(View.VISIBLE);
                if (call_Detail.call_type.equals("CALL_RATE_1")) {
                    holder.call_type_1.setImageResource(R.drawable.calltranslate_to_mobile);
                } else if (call_Detail.call_type.equals("CALL_RATE_2")) {
                    holder.call_type_1.setImageResource(R.drawable.calltranslate_to_mobile);
                } else if (call_Detail.call_type.equals("CALL_RATE_1_NON_TRANSLATED")) {
                    holder.call_type_1.setImageResource(R.drawable.direct_calls_to_mobile);
                } else if (call_Detail.call_type.equals("CALL_RATE_2_NON_TRANSLATED")) {
                    holder.call_type_1.setImageResource(R.drawable.direct_calls_to_mobile);
                }
            }
            holder.call_time.setText(call_Detail.call_start);
            final String txt_dur = convertView.getResources().getString(R.string.txt_duration);
            // durtion_lx is parsed as a whole number before GlobalData.getFormattedTime formats
            // it. A non-numeric value throws NumberFormatException.
            holder.call_duration.setText(txt_dur + " " + GlobalData.getFormattedTime(Integer.parseInt(call_Detail.durtion_lx)));
        }
        return convertView;
    }

    /**
     * Caches the four child views of one inflated call_history_row, so getView skips repeated
     * findViewById calls.
     */
    private static class Holder {
        public View rowView;
        public TextView txt_Callto;
        public ImageView call_type_1;
        public TextView call_time;
        public TextView call_duration;

        public Holder(LayoutInflater inflater, ViewGroup parent) {

            rowView = inflater.inflate(R.layout.call_history_row, parent, false);

            txt_Callto = (TextView) rowView.findViewById(R.id.tv_callto);
            call_type_1 = (ImageView) rowView.findViewById(R.id.iv_call_type_1);
            call_time = (TextView) rowView.findViewById(R.id.tv_start_date);
            call_duration = (TextView) rowView.findViewById(R.id.tv_duration);
        }
    }

}
