/*
 * Offers a transparent-background popup with shield and cancel actions for one other user, whose
 * id is passed in. Choosing shield sends a friend-relation request through MyBasePresenter with
 * that id and kind "6", and a toast reports success. Every tap closes the popup right away, while
 * the request goes on in the background. Dismissal restores the Activity window's full opacity.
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
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;

import java.util.HashMap;

public class ShieldPopupWindow extends PopupWindow implements
		View.OnClickListener {
	Context mContext;

	private View mView;
	private TextView mTxtCancle;

	private TextView mTxtShield;
	private OnCompleteListener onCompleteListener;

	/**
	 * Target user id, stored as given by the constructor and sent as touserid.
	 */
	private String userid = null;

	public ShieldPopupWindow(Context context, String userid) {
		super(context);
		this.mContext = context;
		this.userid = userid;
		mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_shield, null);
		mTxtCancle = (TextView)mView.findViewById(R.id.tv_shield_cancel);
		mTxtShield = (TextView)mView.findViewById(R.id.tv_shield);

		mTxtCancle.setOnClickListener(this);
		mTxtShield.setOnClickListener(this);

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
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.transparent));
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
	}
		
	/**
	 * The context passed to the constructor must be an Activity for this cast.
	 */
	public void setWindowAlpha(float alpha) {
		Window window = ((Activity) mContext).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = alpha;
		window.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Only the shield text triggers the request; cancel falls through to the dismiss below.
		switch (v.getId()) {
			case R.id.tv_shield:
				managerFriendRelation();
				break;
		}
		// Dismisses without waiting for the request, so its result arrives after the popup is
		// gone.
		this.dismiss();
	}


	/**
	 * 屏蔽该用户
	 */
	private void managerFriendRelation() {
		// Builds the request parameters from the target id and a fixed kind code.
		HashMap<String, String> maps = new HashMap<>();
		maps.put("touserid", userid);
		maps.put("kind", "6");
		MyBasePresenter.getInstance(mContext).progressShow(false, "请稍等...")
				.addRequestParams(maps).managerFriendRelation(new BaseListener() {
			@Override
			public void onSuccess(BaseDataBean baseDataBean) {
				// Uses mContext for the toast, so the Activity must still be usable when the
				// response arrives.
				Global.showToast(mContext.getResources().getString(R.string.shield_sucess), mContext);
			}

			@Override
			public void onError(String errMsg) {

			}

			@Override
			public void onFailure(BaseDataBean baseDataBean) {

			}
		});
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
	 * Forwards to the registered listener, or does nothing when none is set.
	 */
	public void onComplete(String title, int position) {
		if (onCompleteListener != null) {
			onCompleteListener.onComplete(title, position);
		}

	}
	
}
