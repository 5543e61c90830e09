/*
 * An Android screen with the settings for one private chat. The other user's id comes from the
 * intent. Their profile map is either passed in by the caller or fetched from the server, then
 * shown as avatar, nickname, motto and a remove-friend row. Taps are routed to these actions: pick
 * and upload a chat background, clear history through the RongIM client, set a remark name,
 * unfriend, open a report web page, or open the user's profile. The flags for a changed background
 * and a changed remark, plus the cached nickname, are collected in fields. They go back to the
 * caller under result code 1014 when the user leaves with either the toolbar back button or the
 * hardware back key. A new background passes through openGallery, onActivityResult,
 * uploadChatBackground and setChatBackground, in that order.
 */
package com.dalnoren.daling.activity.rong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.activity.UserInfoMainActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.utils.GlideCircleTransform;
import com.dalnoren.daling.view.EditTextItemView;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 私聊设置
 */

public class PrivateChatSettingActivity extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * Filled by showUserInfo through Glide, cropped to a circle, with the default avatar shown
     * while loading and when loading fails.
     */
    private ImageView mImageAvatar;
    private TextView mTxtNickname;
    private TextView mTxtSignature;
    private TextView mTxtSetChatBg;
    private TextView mTxtClearChatRecord;
    private TextView mTxtRemark;
    /**
     * Shown only while the profile's is_friend value equals "1", and hidden again once delFriend
     * succeeds.
     */
    private TextView mTxtRemoveFriends;
    private TextView mTxtReportBlackList;
    private RelativeLayout mRelativeContent;

    /**
     * Holds the picker's result, replaced on each successful pick; uploadChatBackground reads
     * element 0, so it must only run after onActivityResult has checked that the list is not
     * empty.
     */
    private ArrayList<LocalMedia> selectList = new ArrayList<>();

    /**
     * The other party's id, read from the "targetId" extra; if the extra is absent, getStringExtra
     * returns null and replaces the empty default. It is the key of every server request, the
     * RongIM calls, the report URL and the profile page.
     */
    private String mTargetId = "";
    /**
     * Profile of the other party: taken from the "userinfo" extra or from getUserInfo. Its
     * "nickname" entry is overwritten by a successful setRemarkName.
     */
    private Map<String, Object> mUserInfoMap = null;

    /**
     * Set only in the success callbacks of setChatBackground and setRemarkName, and reported back
     * to the caller as "background" and "isremark".
     */
    private boolean isBgChanged = false;
    private boolean isRemarkChanged = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private_chat_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTargetId = getIntent().getStringExtra("targetId");
        // The cast is unchecked; whatever Serializable the caller stored under "userinfo" is used
        // as the profile map.
        mUserInfoMap = (Map<String, Object>) getIntent().getSerializableExtra("userinfo");

        // Must run before showUserInfo, which writes into the views looked up here.
        initView();

        // With no profile from the caller, it is fetched with a loading indicator and rendered
        // from the callback; otherwise it is rendered at once.
        if (mUserInfoMap == null) {
            getUserInfo(true);
        } else {
            showUserInfo();
        }
    }

    @Override
    public void toolbarOption(OptionOfToolBar options) {
        options.title = getResources().getString(R.string.chat_detail);
        super.toolbarOption(options);
    }

    private void initView() {

        mImageAvatar = (ImageView) findViewById(R.id.image_chat_setting_avatar);
        mTxtNickname = (TextView) findViewById(R.id.tv_chat_setting_nickname);
        mTxtSignature = (TextView) findViewById(R.id.tv_chat_setting_signature);

        mTxtSetChatBg = (TextView) findViewById(R.id.tv_chat_setting_set_chat_bg);
        mTxtClearChatRecord = (TextView) findViewById(R.id.tv_chat_setting_clear_chat_record);

        mTxtRemark = (TextView) findViewById(R.id.linear_chat_setting_remark);
        mTxtRemoveFriends = (TextView) findViewById(R.id.linear_chat_setting_remove_friends);
        mTxtReportBlackList = (TextView) findViewById(R.id.linear_chat_setting_report_blacklist);

        mRelativeContent = (RelativeLayout) findViewById(R.id.relative_chat_setting_content);

        mTxtSetChatBg.setOnClickListener(this);
        mTxtClearChatRecord.setOnClickListener(this);
        mTxtRemark.setOnClickListener(this);
        mTxtRemoveFriends.setOnClickListener(this);
        mTxtReportBlackList.setOnClickListener(this);
        mRelativeContent.setOnClickListener(this);

        // The toolbar back button builds the same result as the hardware back key in onKeyDown, so
        // both exits tell the caller the same thing.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                Intent intent = new Intent();
                intent.putExtra("background", isBgChanged);
                intent.putExtra("isremark", isRemarkChanged);
                // setRemarkName stores a saved remark under "nickname", so after a rename this
                // carries the new remark. It is null if the profile never loaded and no remark
                // was saved.
                intent.putExtra("remarkname", mUserInfoMap == null ? null : (String) mUserInfoMap.get("nickname"));
                setResult(1014, intent);
                finish();
            }
        });
    }


    /**
     * Returns early while no profile exists. A missing or empty motto falls back to the
     * no_signature text, for example motto "" shows that string instead of a blank line.
     */
    public void showUserInfo() {

        if (mUserInfoMap == null) {
            return;
        }

        mTxtNickname.setText((String) mUserInfoMap.get("nickname"));

        GlideApp.with(this).load(mUserInfoMap.get("avatar_url")).error(R.mipmap.pic_default_avatar_icon)
                .placeholder(R.mipmap.pic_default_avatar_icon).transform(new GlideCircleTransform(this)).into(mImageAvatar);

        String motto = (String) mUserInfoMap.get("motto");

        if (!TextUtils.isEmpty(motto)) {
            mTxtSignature.setText(motto);
        } else {
            mTxtSignature.setText(getResources().getString(R.string.no_signature));
        }

        // TextUtils.equals accepts null, so a profile without is_friend hides the row instead of
        // throwing; "0" hides it as well.
        if (TextUtils.equals("1", (String) mUserInfoMap.get("is_friend"))) {
            mTxtRemoveFriends.setVisibility(View.VISIBLE);
        } else {
            mTxtRemoveFriends.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnBackClick() {
        super.OnBackClick();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The dialog type passed to remindDialog selects the
        // confirmed action: 0 clears the history and 3 removes the friend.
        switch (v.getId()) {
            case R.id.tv_chat_setting_set_chat_bg:
                openGallery();
                break;
            case R.id.tv_chat_setting_clear_chat_record:
                remindDialog(getResources().getString(R.string.clear_chat_record_remind), 0);
                break;
            case R.id.linear_chat_setting_remark:
                openTextDialog(getResources().getString(R.string.remark), "");
                break;
            case R.id.linear_chat_setting_remove_friends:
                remindDialog(getResources().getString(R.string.relieve_friend_match_remind), 3);
                break;
            case R.id.linear_chat_setting_report_blacklist:
                // Reporting needs the URL kept in Global.H5Map; if the map or that entry is
                // missing, the tap is ignored.
                if (Global.H5Map == null || TextUtils.isEmpty(Global.H5Map.get("liaotian_jubao"))) {
                    return;
                }
                // For example, with a base of "B" and mTargetId "42" this gives "B?id=42&kind=8",
                // before Global.addTokenAndTime adds its parameters.
                String impeachUrl = Global.H5Map.get("liaotian_jubao") + "?id=" + mTargetId + "&kind=8";
                Intent intent = new Intent(this, WebActivity.class);
                impeachUrl = Global.addTokenAndTime(PrivateChatSettingActivity.this, false, impeachUrl);
                intent.putExtra("url", impeachUrl);
                startActivity(intent);
                break;

            // Tapping the header area opens the other user's full profile, passing the same id
            // under "id".
            case R.id.relative_chat_setting_content:
                Intent userIntent = new Intent(this, UserInfoMainActivity.class);
                userIntent.putExtra("id", mTargetId);
                startActivity(userIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's request code is handled here; any other request code, or a result
        // other than RESULT_OK, leaves the screen unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // This must match the forResult code in openGallery.
            case PictureConfig.CHOOSE_REQUEST:
                if (resultCode == RESULT_OK) {
                    selectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
                    // An empty or missing selection stops here, so uploadChatBackground never reads from
                    // an empty list.
                    if (selectList == null || selectList.size() == 0) {
                        Global.showToast("设置头像失败", this);
                        return;
                    }
                    uploadChatBackground();
                }
                break;
        }
    }

    /**
     * Opens the picker for a single image. The camera is offered and compression is on, which is
     * why uploadChatBackground checks the compressed path first.
     */
    private void openGallery() {

        // The picker returns to onActivityResult with request code PictureConfig.CHOOSE_REQUEST. uploadChatBackground uses only the
        // first selected item.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .compressGrade(3)
                .isCamera(true)
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(false)
                .compress(true)
                .compressMode(2)
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .freeStyleCropEnabled(true)
                .withAspectRatio(1, 1)
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    public void uploadChatBackground() {

        // Path precedence is compressed file, then cropped file, then the original, so the
        // smallest processed version available is uploaded.
        LocalMedia media = selectList.get(0);
        String filePath;
        if (media.isCompressed()) {
            filePath = media.getCompressPath();
        } else if (media.isCut()) {
            filePath = media.getCutPath();
        } else {
            filePath = media.getPath();
        }

        // Uploads the file with a progress dialog. A successful response is read as a map whose
        // "fileurl" is passed to setChatBackground. On failure or error nothing further happens
        // and isBgChanged stays false.
        MyBasePresenter.getInstance(this).progressShow(true, "上传中...").uploadSingleFile(new File(filePath), new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Map<String, String> map = (Map<String, String>) data.response;
                String chatBg = map.get("fileurl");
                setChatBackground(chatBg);
            }

            @Override
            public void onFailure(BaseDataBean data) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Shows a confirm/cancel dialog. On confirm, type 0 clears this private conversation's
     * messages through RongIM and shows a success or failure toast, type 3 calls delFriend and
     * type 2 calls putIntoBlackList. Other values, and cancel, do nothing.
     */
    public void remindDialog(final String message, final int type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.remind));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 0) {
                    RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, mTargetId, new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            Global.showToast(getResources().getString(R.string.clear_success), PrivateChatSettingActivity.this);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                            Global.showToast(getResources().getString(R.string.clear_failure), PrivateChatSettingActivity.this);
                        }
                    });
                } else if (type == 3) {
                    delFriend();
                } else if (type == 2) {
                    putIntoBlackList();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * Sends touserid with typeid "1" to managerFriendRelation. Only on success does it show a
     * toast, broadcast refresh_conversation_list, add the user to the RongIM blacklist, and
     * finish.
     */
    public void putIntoBlackList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("touserid", mTargetId);
        map.put("typeid", "1");
        MyBasePresenter.getInstance(this).progressShow(false, "加载中...").addRequestParams(map).managerFriendRelation(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Global.showToast(getResources().getString(R.string.put_blacklist_success), PrivateChatSettingActivity.this);
                DalnorenBroadcastUtils broadcastUtils = new DalnorenBroadcastUtils(PrivateChatSettingActivity.this);
                broadcastUtils.sendBroadcast("refresh_conversation_list", null);
                broadcastUtils = new DalnorenBroadcastUtils(PrivateChatSettingActivity.this);
                broadcastUtils.sendBroadcast("refresh_conversation_list", null);
                RongIM.getInstance().addToBlacklist(mTargetId, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
                // Finishes with result 1012 and no extras, so the caller gets this code instead of
                // the 1014 result built by the back handlers.
                PrivateChatSettingActivity.this.setResult(1012);
                PrivateChatSettingActivity.this.finish();
            }

            @Override
            public void onFailure(BaseDataBean data) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Shows an input dialog. Confirm always closes it; empty text only shows the
     * remark_empty_remind toast, and any other text is sent to setRemarkName. The dialog can also
     * be cancelled without effect.
     */
    private void openTextDialog(final String title, final String hintText) {

        final EditTextItemView editTextItemView = new EditTextItemView(this, null);
        editTextItemView.setHintText(hintText);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title).setView(editTextItemView)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (TextUtils.isEmpty(editTextItemView.getText())) {
                            Global.showToast(getResources().getString(R.string.remark_empty_remind), PrivateChatSettingActivity.this);
                        } else {
                            setRemarkName(editTextItemView.getText());
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        builder.create().show();

    }

    /**
     * Removes the friendship on the server. On success it shows a toast, broadcasts
     * refresh_conversation_list and hides the remove row; the screen stays open.
     */
    public void delFriend() {
        HashMap<String, String> map = new HashMap<>();
        map.put("touserid", mTargetId);

        MyBasePresenter.getInstance(this).progressShow(false, "加载中...").addRequestParams(map).delFriend(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Global.showToast(getResources().getString(R.string.relieve_match_success), PrivateChatSettingActivity.this);
                DalnorenBroadcastUtils broadcastUtils = new DalnorenBroadcastUtils(PrivateChatSettingActivity.this);
                broadcastUtils.sendBroadcast("refresh_conversation_list", null);
                mTxtRemoveFriends.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(BaseDataBean data) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Saves the uploaded image URL as field chat_back_thumb with modeltype "2". On success it
     * refreshes Global.USERINFOMAP through getMyUserInfo and sets isBgChanged, which the back
     * handlers report.
     */
    private void setChatBackground(String imageUrl) {

        HashMap<String, String> map = new HashMap<>();
        map.put("modeltype", "2");
        map.put("field", "chat_back_thumb");
        map.put("value", imageUrl);
        MyBasePresenter.getInstance(this).progressShow(true, getResources().getString(R.string.loading)).addRequestParams(map).setChatBackground(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Global.showToast(getResources().getString(R.string.set_success), PrivateChatSettingActivity.this);
                getMyUserInfo();
                isBgChanged = true;
            }

            @Override
            public void onFailure(BaseDataBean data) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Sends contentid and note_name. Only a successful response updates the header text, marks
     * isRemarkChanged and broadcasts refresh_conversation_list.
     */
    private void setRemarkName(final String remarkName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("contentid", mTargetId);
        map.put("note_name", remarkName);
        MyBasePresenter.getInstance(this).progressShow(false, getResources().getString(R.string.loading)).addRequestParams(map).setRemarkName(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                isRemarkChanged = true;

                mTxtNickname.setText(remarkName);
                // The remark replaces the cached nickname, which is what the back result returns
                // as "remarkname"; with no profile loaded yet the map starts with it.
                if (mUserInfoMap == null) {
                    mUserInfoMap = new HashMap<>();
                }
                mUserInfoMap.put("nickname", remarkName);
                DalnorenBroadcastUtils broadcastUtils = new DalnorenBroadcastUtils(PrivateChatSettingActivity.this);
                broadcastUtils.sendBroadcast("refresh_conversation_list", null);
                broadcastUtils = new DalnorenBroadcastUtils(PrivateChatSettingActivity.this);
                broadcastUtils.sendBroadcast("refresh_conversation_list", null);
            }

            @Override
            public void onFailure(BaseDataBean data) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Fetches the profile for mTargetId; the response replaces mUserInfoMap and is rendered at
     * once. If the request fails, the views keep their layout defaults.
     */
    private void getUserInfo(boolean isShowLoading) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", mTargetId);

        MyBasePresenter.getInstance(this).progressShow(isShowLoading, getResources().getString(R.string.loading))
                .addRequestParams(map).getUserInfo(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                mUserInfoMap = (Map<String, Object>) data.response;
                showUserInfo();
            }

            @Override
            public void onFailure(BaseDataBean data) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Calls the same getUserInfo endpoint but with no userid parameter, and stores the response in
     * Global.USERINFOMAP instead of this screen's map.
     */
    private void getMyUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        MyBasePresenter.getInstance(this).progressShow(false, getResources().getString(R.string.loading))
                .addRequestParams(map).getUserInfo(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Global.USERINFOMAP = (Map<String, Object>) data.response;
            }

            @Override
            public void onFailure(BaseDataBean data) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * The hardware back key sets result 1014 with the same three extras as the toolbar handler
     * before finishing; all other keys go straight to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("background", isBgChanged);
            intent.putExtra("isremark", isRemarkChanged);
            intent.putExtra("remarkname", mUserInfoMap == null ? null : (String) mUserInfoMap.get("nickname"));
            setResult(1014, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
