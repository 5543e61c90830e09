/*
 * Popup that lists skills through a ChooseSkillAdapter built on the caller's list. When the
 * confirm text is tapped, it requires a selected skill, reports it to an optional listener, then
 * opens a WebActivity. That activity gets a URL built from the H5Map entry, the proposition id and
 * the skill. The selection lives in the adapter and is read back with getCurrSelectedSkill. As
 * with the image/video popup, the host window's alpha is only reset to 1.0 on dismiss, and the
 * context must be an Activity.
 */
package com.dalnoren.daling.view.proposition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.adapter.proposition.ChooseSkillAdapter;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.MyListView;

import java.util.ArrayList;
import java.util.Map;

public class ChooseSkillPopupWindow extends PopupWindow implements View.OnClickListener {

    private View mView;
    Context mContext;
    private MyListView mListView;
    private ChooseSkillAdapter mAdapter;
    private TextView mTxtYuYue;
    /**
     * The empty list is replaced in the constructor, so the field holds the caller's list object
     * itself, not a copy.
     */
    private ArrayList<Map<String,String>> mList= new ArrayList<>();
    private String propositionId="";


    public ChooseSkillPopupWindow(Context context, String propositionId,ArrayList<Map<String,String>> skillList) {
        super(context);
        this.mContext = context;
        this.propositionId = propositionId;
        this.mList = skillList;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.view_choose_skill, null);
        mListView = (MyListView) mView.findViewById(R.id.listview_choose_skill);
        mTxtYuYue = (TextView) mView.findViewById(R.id.tv_choose_skill_yuyue);
        mTxtYuYue.setOnClickListener(this);

        mAdapter = new ChooseSkillAdapter(mContext,mList);
        mListView.setAdapter(mAdapter);

        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupWindowAnim);
        // Unlike the image/video popup, the background here is opaque white.
        ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.white));
        this.setBackgroundDrawable(dw);

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    public void setWindowAlpha(float alpha) {
        Activity activity = (Activity) mContext;
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_choose_skill_yuyue) {
            // A null or empty selection shows a toast and returns before dismiss, so the popup
            // stays open until a skill is chosen.
            if(TextUtils.isEmpty(mAdapter.getCurrSelectedSkill())){//没有选择技能
                 Global.showToast(mContext.getResources().getString(R.string.please_choose_skill_remind),mContext);
                 return;
            }else{
                // The listener is notified before the web page starts and before the popup
                // dismisses.
                onComplete(mAdapter.getCurrSelectedSkill());

                // Example: propositionId "12" and selected skill "3" produce the H5Map value for
                // "yuyue_tian" followed by "?id=12&position=3".
                String selectedUrl=Global.H5Map.get("yuyue_tian")+"?id="+propositionId+"&position="+mAdapter.getCurrSelectedSkill();
                Intent webIntent = new Intent(mContext, WebActivity.class);
                // The URL passes through Global.addTokenAndTime before it becomes the "url" extra.
                // The "banrefresh" extra is set to true alongside it.
                webIntent.putExtra("url", Global.addTokenAndTime(mContext, false, selectedUrl));
                webIntent.putExtra("banrefresh",true);
                mContext.startActivity(webIntent);
            }
        }

        // Reached for clicks on any other view and after the WebActivity is started; dismiss then
        // triggers the alpha reset.
        this.dismiss();
    }

    private OnCompleteListener onCompleteListener;

    public interface OnCompleteListener {
        void onComplete(String skillId);
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * Does nothing when no listener was set.
     */
    public void onComplete(String skillId) {
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(skillId);
        }
    }

}
