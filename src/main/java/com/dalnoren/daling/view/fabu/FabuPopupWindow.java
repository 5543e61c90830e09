/*
 * Shows a full-width publish menu with skill and proposition entries and a close icon. Opening it
 * through setWindowAlpha(alpha, true) dims the Activity and plays staggered icon animations. A tap
 * on an entry checks the user's status and publish counts in Global.USERINFOMAP. Within the limit
 * the popup closes and the matching publishing Activity starts; otherwise a reminder dialog
 * appears, which can lead to a second dialog offering ID or deposit certification pages in
 * WebActivity. Dismissal restores full window opacity.
 */
package com.dalnoren.daling.view.fabu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.activity.publish.proposition.PublishPropositionActivity;
import com.dalnoren.daling.activity.publish.skill.PublishSkillActivity;
import com.dalnoren.daling.data.Global;

public class FabuPopupWindow extends PopupWindow implements View.OnClickListener{
    Context mContext;

    private View mView;
    private ImageView mImageSkill;
    private ImageView mImageProposition;
    private ImageView mImageCancle;
    private RelativeLayout mRelativeContent;

    public FabuPopupWindow(Context cxt) {
        super(cxt);
        this.mContext = cxt;

        mView = ((LayoutInflater) cxt
                .getSystemService(cxt.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_fabu_popupwindow, null);
        mImageSkill = (ImageView) mView.findViewById(R.id.image_fabu_skill);
        mImageProposition = (ImageView) mView.findViewById(R.id.image_fabu_proposition);
        mImageCancle = (ImageView) mView.findViewById(R.id.image_fabu_close);
        mRelativeContent = (RelativeLayout)mView.findViewById(R.id.relative_fabu_content);

        // The content row is one third of the screen width tall, e.g. 360 pixels on a 1080-pixel
        // screen, and it centers its icons.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Global.screenWidth / 3);
        mRelativeContent.setLayoutParams(params);
        mRelativeContent.setGravity(Gravity.CENTER);

        mImageSkill.setOnClickListener(this);
        mImageProposition.setOnClickListener(this);
        mImageCancle.setOnClickListener(this);

        // 设置PopupWindow的View
        this.setContentView(mView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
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
                // Undoes the dimming applied when the menu was shown.
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Use this variant when showing the menu. With needAnim the skill icon bounces after 100 ms,
     * the proposition icon after 200 ms, and the close icon rotates at once; the alpha is applied
     * either way. Each new Handler binds to the calling thread's Looper, so this must run on a
     * thread that has one, normally the main thread.
     */
    public void setWindowAlpha(float alpha, boolean needAnim) {
        if (needAnim) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showIconAnim(mImageSkill, true);
                }
            }, 100);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showIconAnim(mImageProposition, true);
                }
            }, 200);

            showCancleIconAnim(mImageCancle);
        }
        setWindowAlpha(alpha);
    }

    /**
     * The cast requires mContext to be an Activity.
     */
    public void setWindowAlpha(float alpha) {
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        // Both values are read as Strings from the shared user map. Either one equal to "1" lifts
        // the stricter limits, and a missing entry counts as not "1".
        String ident = (String) Global.USERINFOMAP.get("ident");
        String yajin = (String) Global.USERINFOMAP.get("yajin");
        boolean noLimitPublish = false;
        if (TextUtils.equals(ident, "1") || TextUtils.equals(yajin, "1")) {
            noLimitPublish = true;
        } else {
            noLimitPublish = false;
        }

        Intent intent;
        // Each publish path dismisses the popup only just before starting an Activity; when a
        // limit is hit, the reminder dialog opens over the still-visible popup.
        switch (v.getId()) {
            case R.id.image_fabu_proposition:
                String propositionPublishAmount = (String) Global.USERINFOMAP.get("my_fabu_requires");
                // Without the "1" status, proposition publishing is refused whatever the count.
                if (noLimitPublish) {
                    // A missing or empty count counts as none published, as for skills below.
                    int amount = TextUtils.isEmpty(propositionPublishAmount) ? 0 : Integer.parseInt(propositionPublishAmount);
                    // With the status the cap is 5: counts 0 to 4 open the publishing screen, and
                    // 5 or more show the reminder, which still offers certification.
                    if (amount >= 5) {
                        publishLimitRemind(mContext.getResources().getString(R.string.publish_proposition_limit_remind_2), true);
                    } else {
                        this.dismiss();
                        intent = new Intent(mContext, PublishPropositionActivity.class);
                        mContext.startActivity(intent);
                    }

                } else {
                    publishLimitRemind(mContext.getResources().getString(R.string.publish_proposition_limit_remind_1), true);
                }
                break;
            case R.id.image_fabu_skill:
                String skillPublishAmount = (String) Global.USERINFOMAP.get("my_fabu_skill");
                // An empty or missing skill count opens the publishing screen without checking the
                // user's status.
                if (TextUtils.isEmpty(skillPublishAmount)) {
                    this.dismiss();
                    intent = new Intent(mContext, PublishSkillActivity.class);
                    mContext.startActivity(intent);
                } else {
                    // A non-numeric count makes parseInt throw NumberFormatException.
                    int amount = Integer.parseInt(skillPublishAmount);
                    // With the status the cap is 5 and the reminder has only a plain confirm;
                    // without it the cap is 2 and the reminder offers certification. For example,
                    // ident "0", yajin "0" and a count of "2" give 2 >= 2 and show the
                    // certification reminder.
                    if (noLimitPublish) {
                        if (amount >= 5) {
                            publishLimitRemind(mContext.getResources().getString(R.string.publish_skill_limit_remind_2), false);
                        } else {
                            this.dismiss();
                            intent = new Intent(mContext, PublishSkillActivity.class);
                            mContext.startActivity(intent);
                        }
                    } else {
                        if (amount >= 2) {
                            publishLimitRemind(mContext.getResources().getString(R.string.publish_skill_limit_remind_1), true);
                        } else {
                            this.dismiss();
                            intent = new Intent(mContext, PublishSkillActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                }

                break;
            case R.id.image_fabu_close:
                // Closing the menu triggers the dismiss listener, which restores the window alpha.
                dismiss();
                break;
        }
    }

    /**
     * Builds a custom AlertDialog from view_publish_limit_remind. hasButton picks the confirm
     * label and decides whether confirm continues to the certification choice. The click handlers
     * capture the final dialog reference so they can close it after show.
     */
    private void publishLimitRemind(String content, final boolean hasButton) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.view_publish_limit_remind, null);
        builder.setView(dialogView);

        TextView txtContent = (TextView)dialogView.findViewById(R.id.tv_publish_limit_remind_content);
        TextView txtCancel = (TextView)dialogView.findViewById(R.id.tv_publish_limit_remind_cancel);
        TextView txtConfirm = (TextView)dialogView.findViewById(R.id.tv_publish_limit_remind_confirm);
        txtContent.setText(content);
        if (hasButton) {
            txtConfirm.setText(mContext.getResources().getString(R.string.to_certificate));
        } else {
            txtConfirm.setText(mContext.getResources().getString(R.string.confirm));
        }

        final AlertDialog dialog = builder.create();
        dialog.show();

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only reminders built with hasButton true lead on to certification; otherwise
                // confirm just closes the dialog.
                if (hasButton)
                    chooseCertificationDialog();
            }
        });
    }

    /**
     * Each of the two options closes this dialog and opens the web page stored under its own H5Map
     * key.
     */
    private void chooseCertificationDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.view_identify_money_auth, null);
        builder.setView(dialogView);

        TextView txtIdentify = (TextView)dialogView.findViewById(R.id.tv_identify_money_auth_identify);
        TextView txtMoney = (TextView)dialogView.findViewById(R.id.tv_identify_money_auth_money);

        final AlertDialog dialog = builder.create();
        dialog.show();

        txtIdentify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                intentToWeb("geren_idcard_renzheng");
            }
        });

        txtMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                intentToWeb("geren_yajin_renzheng");
            }
        });
    }

    /**
     * Looks up the page URL by key in Global.H5Map and appends the current user id. Nothing
     * happens when the map is null, when the key's URL is missing or empty, or when the URL is
     * "#".
     */
    private void intentToWeb(String type) {
        if (null == Global.H5Map)
            return;
        String url = Global.H5Map.get(type);
        if (!TextUtils.isEmpty(url) && !url.equals("#")) {
            String id = (String) Global.USERINFOMAP.get("id");

            // Appends the query string directly, so a stored URL U becomes U?userid=<id>, with the
            // id taken from the "id" entry of the user map.
            url = url + "?userid=" + id;
            Intent intent = new Intent(mContext, WebActivity.class);
            // The URL passes through Global.addTokenAndTime before WebActivity receives it in the
            // "url" extra.
            intent.putExtra("url",
                    Global.addTokenAndTime(mContext, false, url));
            mContext.startActivity(intent);
        }
    }

    /**
     * Lifts the view by 6 dp and returns it to its resting offset within 500 ms, because negative
     * translationY moves up. dipTopx converts the dp amount to pixels, and the decelerating
     * interpolator slows the motion toward the end.
     */
    private void showIconAnim(View view, boolean anim) {
        ObjectAnimator upDownAnimator = ObjectAnimator
                .ofPropertyValuesHolder(
                        view,
                        PropertyValuesHolder.ofFloat("translationY", 0f,
                                -Global.dipTopx(mContext, 6f), 0f));

        upDownAnimator.setDuration(500);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        upDownAnimator.setInterpolator(decelerateInterpolator);

        upDownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });

        upDownAnimator.start();
    }

    /**
     * Turns the close icon from 0 to 45 degrees in 600 ms. AnticipateOvershootInterpolator first
     * swings slightly backwards, then passes 45 and settles there. The icon stays at 45 degrees
     * afterwards, and each call restarts from 0 because the start value is given explicitly.
     */
    private void showCancleIconAnim(View v) {
        ObjectAnimator cancleAnimator = ObjectAnimator
                .ofPropertyValuesHolder(
                        v,
                        PropertyValuesHolder.ofFloat("rotation", 0f,
                                45f));

        cancleAnimator.setDuration(600);
        AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();
        cancleAnimator.setInterpolator(interpolator);

        cancleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });

        cancleAnimator.start();
    }

}
