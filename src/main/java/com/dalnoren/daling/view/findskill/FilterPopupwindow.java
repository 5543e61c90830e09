/*
 * Shows a focusable popup where the user enters a low and a high price, with the fields prefilled
 * from min and max. Reset clears both fields and the cached strings but keeps the window open.
 * Finish reads the trimmed text, passes it to the registered listener through priceSetted, then
 * dismisses. If no listener is set by the time finish is tapped, the values are dropped.
 */
package com.dalnoren.daling.view.findskill;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.daling.R;

public class FilterPopupwindow extends PopupWindow implements
		View.OnClickListener {

	private Context mContext;
	private EditText mEditLowPrice;
	private EditText mEditHighPrice;
	private TextView mTxtReset;
	private TextView mTxtComplete;
	/**
	 * Last committed low and high prices; they start empty and are overwritten only by reset or
	 * finish.
	 */
	private String mLowPrice = "";
	private String mHighPrice = "";

	private OnPriceSettedListener onPriceSettedListener;

	public FilterPopupwindow(Context context, int w, int h, String min, String max) {
		mContext = context;

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_skill_filter_popupwindow, null);

		mEditLowPrice = (EditText) view
				.findViewById(R.id.edit_skill_popupwindow_filter_low_price);
		mEditHighPrice = (EditText) view
				.findViewById(R.id.edit_skill_popupwindow_filter_high_price);
		mTxtReset = (TextView) view
				.findViewById(R.id.tv_skill_popupwindow_filter_reset);
		mTxtComplete = (TextView) view
				.findViewById(R.id.tv_skill_popupwindow_filter_finish);

		mTxtReset.setOnClickListener(this);
		mTxtComplete.setOnClickListener(this);
		mEditLowPrice.setText(min);
		mEditHighPrice.setText(max);
		// 导入布局
		this.setContentView(view);
		this.setWidth(w);
		// An h of 0 means wrap the content; any other value, including negative layout constants,
		// is passed straight to setHeight.
		if (h == 0) {
			this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			this.setHeight(h);
		}

		// Focusable lets the two price fields take keyboard input inside the popup.
		this.setFocusable(true);

		// A non-null background is set, here translucent black, so PopupWindow can handle outside
		// touches and back presses.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_skill_popupwindow_filter_reset:
			// Reset only clears text; it neither notifies the listener nor dismisses.
			mEditLowPrice.setText("");
			mEditHighPrice.setText("");
			mLowPrice = "";
			mHighPrice = "";
			break;
		case R.id.tv_skill_popupwindow_filter_finish:
			// The text is trimmed but not checked as a number, so " 50 " reaches the listener as
			// "50" and blank fields arrive as empty strings.
			mLowPrice = mEditLowPrice.getText().toString().trim();
			mHighPrice = mEditHighPrice.getText().toString().trim();
			priceSetted(mLowPrice, mHighPrice);
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface OnPriceSettedListener {
		public void priceSetted(String min, String max);
	};

	public void setOnPriceSettedListener(OnPriceSettedListener onPriceSettedListener) {
		this.onPriceSettedListener = onPriceSettedListener;
	}

	/**
	 * Does nothing when no listener has been registered.
	 */
	public void priceSetted(String min, String max) {
		if (onPriceSettedListener != null) {
			onPriceSettedListener.priceSetted(min, max);
		}
	}
}
