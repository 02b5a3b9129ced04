/*
 * Binds a LanguageWithFlag to a spinner row showing its name and flag image. It uses the
 * view-holder pattern: the holder is stored as the row's tag so recycled rows reuse their child
 * views. The drop-down variant reuses the same binding, then adds selector styling.
 */
package com.albeto.lexifone.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeto.lexifone.R;
import com.albeto.lexifone.classes.LanguageWithFlag;

public class SpinnerItemWithFlagHolder {
	public View mView;
	public TextView mText;
	public ImageView mFlag;

	public View getView(Context context, View convertView, ViewGroup parent,
			LanguageWithFlag objLanguageWithFlag) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			mView = inflater.inflate(R.layout.spinner_item_with_flag_image,
					parent, false);
			mText = (TextView) mView.findViewById(R.id.txtSpinnerItem);
			mFlag = (ImageView) mView.findViewById(R.id.flag);
			convertView = mView;
		} else {
			// A recycled row's tag must already be a holder set by an earlier call, because its
			// views are copied from it.
			SpinnerItemWithFlagHolder oldView = (SpinnerItemWithFlagHolder) convertView
					.getTag();
			mView = oldView.mView;
			mText = oldView.mText;
			mFlag = oldView.mFlag;
		}
		// This holder becomes the tag for the next time the row is recycled.
		convertView.setTag(this);
		// Clears leftovers from the row's previous item, so a null language shows an empty row.
		mFlag.setImageDrawable(null);
		mText.setText("");
		if (objLanguageWithFlag != null) {
			mText.setText(objLanguageWithFlag.name);
			try {
				// flag drawable is named after the lower-case ISO code
				String uri = "drawable/"
						+ objLanguageWithFlag.flag_iso;
				// getIdentifier returns 0 when no drawable matches, so the check below leaves the
				// flag blank in that case.
				int imageResource = context.getResources().getIdentifier(uri,
						null, context.getPackageName());
				if (imageResource > 0)
					mFlag.setImageResource(imageResource);
			} catch (Exception e) {
				mFlag.setImageDrawable(null);
			}
		}
		return convertView;
	}

	public View getDropDownView(Context context, View convertView,
			ViewGroup parent, LanguageWithFlag objLanguageWithFlag) {
		View view = getView(context, convertView, parent, objLanguageWithFlag);
		// Depends on getView above having set mView and mText for this row.
		mView.setBackgroundResource(R.drawable.selector_orange_white_bg);
		mText.setTextColor(context.getResources().getColorStateList(
				R.color.selector_gray_white_text));
		return view;
	}
}
