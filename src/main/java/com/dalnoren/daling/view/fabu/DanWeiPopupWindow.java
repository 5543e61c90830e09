/*
 * Presents a full-width picker in which a WheelView lists the given strings. The wheel listener
 * keeps the current item and its index in two fields, which start at the first entry. Pressing
 * complete hands both values to the OnCompleteListener. Every button press then closes the popup,
 * and dismissal resets the Activity window's alpha to 1.
 */
package com.dalnoren.daling.view.fabu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.view.WheelView;

import java.util.ArrayList;

public class DanWeiPopupWindow extends PopupWindow implements
		View.OnClickListener {
	Context mContext;

	private View mView;
	private TextView mTxtCancle;
	private TextView mTxtComplete;
	private WheelView mWheelView;
	private ArrayList<String> mList = new ArrayList<String>();

	private OnCompleteListener onCompleteListener;
	/**
	 * One-element holder for the chosen item's text, kept in step with mSelectPosition.
	 */
	final String[] selectTitle = new String[1];
	private int mSelectPosition = 0;

	public DanWeiPopupWindow(Context cxt, ArrayList<String> list) {
		super(cxt);
		this.mContext = cxt;
		this.mList = list;
		// The list must not be empty, since get(0) throws IndexOutOfBoundsException on an empty
		// list. The list is kept as given rather than copied.
		selectTitle[0] = mList.get(0);
		mView = ((LayoutInflater) cxt
				.getSystemService(cxt.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_choose_danwei, null);
		mTxtCancle = (TextView)mView.findViewById(R.id.tv_choose_danwei_cancle);
		mTxtComplete = (TextView)mView.findViewById(R.id.tv_choose_danwei_complete);
		mWheelView = (WheelView)mView.findViewById(R.id.wheelview_choose_danwei);

		mTxtCancle.setOnClickListener(this);
		mTxtComplete.setOnClickListener(this);

		// 设置PopupWindow的View
		this.setContentView(mView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置PopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupWindowAnim);
		// 实例化一个白色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.white));
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置PopupWindow窗体消失
		this.setOnDismissListener(new OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				// Undoes any dimming a caller set through setWindowAlpha before showing.
				setWindowAlpha(1f);
			}
		});

		mWheelView.setOffset(1);
		mWheelView.setItems(mList);
		// Starting the wheel at index 0 matches the initial selectTitle and mSelectPosition
		// values, so pressing complete without scrolling reports the first entry at position 0.
		mWheelView.setSeletion(0);
		mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				selectTitle[0] = item;
				mSelectPosition = selectedIndex;
			}
		});

	}

	/**
	 * mContext has to be an Activity for this cast to succeed.
	 */
	public void setWindowAlpha(float alpha) {
		Window window = ((Activity) mContext).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = alpha;
		window.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_choose_danwei_complete:
				// Reports the last selected entry, then reaches the dismiss below.
				onComplete(selectTitle[0], mSelectPosition);
				break;
			case R.id.tv_choose_danwei_cancle:
				this.dismiss();
				break;
		}
		// Runs after every branch, so any click closes the popup.
		this.dismiss();
	}

	/**
	 * 回调
	 * 
	 */

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	public interface OnCompleteListener {
		public void onComplete(String title, int position);
	}

	/**
	 * Skipped silently if no listener is set.
	 */
	public void onComplete(String title, int position) {
		if (onCompleteListener != null) {
			onCompleteListener.onComplete(title, position);
		}

	}
	
}
