/*
 * Shows a small popup with share and complaint actions for the item described by infoMap, where
 * kind chooses which share page key is used. Share builds a URL from Global.H5Map plus the item
 * id. It creates a SharePopupWindow on the first share and reuses it on later taps, showing it at
 * the bottom of the activity content. Complaint starts ComplainOneActivity with the id and kind.
 * Dismissing the popup always resets the host window alpha to 1. The context must be an Activity
 * because both setWindowAlpha and the share path cast it.
 */
package com.dalnoren.daling.view.findskill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.complain.ComplainOneActivity;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.SharePopupWindow;

import java.util.HashMap;
import java.util.Map;

public class ShareComplaintPopupwindow extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private SharePopupWindow mSharePopupWindow;
	private TextView mTxtShare;
	private TextView mTxtComplaint;
	private Map<String, Object> mInfoMap = null;
	/**
	 * The value "1" selects the first share key and any other value selects the second; the same
	 * kind is also sent to the complaint screen.
	 */
	private String kind = "1";

	public interface OnTextSeclectedListener {
		public void textSelected(int position);
	}

	public void setOnTextSeclectedListener(OnTextSeclectedListener listener) {
		onTextSeclectedListener = listener;
	}

	public void textSelected(int position) {
		if (onTextSeclectedListener != null) {
			onTextSeclectedListener.textSelected(position);
		}
	}

	private OnTextSeclectedListener onTextSeclectedListener;

	public ShareComplaintPopupwindow(Context context, String kind, Map<String, Object> infoMap) {
		mContext = context;
		this.kind = kind;
		mInfoMap = infoMap;
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_share_complaint, null);

		mTxtShare = (TextView) view.findViewById(R.id.tv_share_complaint_share);
		mTxtComplaint = (TextView) view.findViewById(R.id.tv_share_complaint_complaint);
		mTxtShare.setOnClickListener(this);
		mTxtComplaint.setOnClickListener(this);
		setContentView(view);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A fully transparent background keeps the default outside-touch dismissal without tinting
		// the area around the popup.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores full opacity whenever the popup closes, undoing any lower alpha set
				// through setWindowAlpha.
				setWindowAlpha(1.0f);
			}
		});
	}

	/*** 设置添加屏幕的背景透明度 */
	public void setWindowAlpha(float alpha) {
		// lp.alpha applies to the whole activity window: 1.0 is opaque and smaller values make it
		// more transparent.
		Window window = ((Activity) mContext).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = alpha;
		window.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_share_complaint_share:
				// These early returns skip the dismiss at the end, so the popup stays open when no
				// share URL is configured.
				if (Global.H5Map == null) {
					return;
				}
				String url = "";
				if (kind.equals("1")) {
					url = Global.H5Map.get("tian_jineng_details_share");
				} else {
					url = Global.H5Map.get("jineng_tian_details_share");
				}
				if (TextUtils.isEmpty(url)) {
					return;
				}
				// For example, a base URL "base" and id 42 give "base?id=42".
				url += "?id=" + mInfoMap.get("id");
				// Built only on the first share; later taps reuse this window and the map captured
				// then.
				if (mSharePopupWindow == null) {
					Map<String, String> mapShare = new HashMap<>();
					mapShare.put("url", url);
					mapShare.put("title", (String) mInfoMap.get("title"));
					mapShare.put("content", (String) mInfoMap.get("content"));
					mSharePopupWindow = new SharePopupWindow(mContext, mapShare);
				}
				// The activity's content view serves as the anchor for showing the share window at
				// the bottom center.
				View rootView = ((Activity) mContext).findViewById(android.R.id.content);
				mSharePopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.tv_share_complaint_complaint:
				Intent intent = new Intent(mContext, ComplainOneActivity.class);
				// Concatenating with "" turns the id into a String, so a missing id is sent as
				// "null".
				intent.putExtra("id", "" + mInfoMap.get("id"));
				intent.putExtra("kind", kind);
				mContext.startActivity(intent);
				break;
		}
		// Reached after either action completes, closing this popup and triggering the alpha
		// reset.
		dismiss();
	}
}
