/*
 * Composes and sends a moments post made of text with emoji, up to nine images or one video, and
 * an optional place name. Typed text flows through the TextWatcher into mContent and
 * mContentLength, which drive the counter and the colour of the toolbar publish button. Chosen
 * media come back in onActivityResult, are uploaded at once, and each LocalMedia gets its server
 * path in uploadReturnFilePath. The publish click refuses until every entry has that path, joins
 * the paths and hands them to publishMomentDynamic. mAttachmentType locks the post to images or
 * video until the selection is empty again, and the location chooser's answer also returns through
 * onActivityResult.
 */
package com.dalnoren.daling.activity.moments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.emoji.EmojiView;
import com.dalnoren.daling.emoji.FaceConversionUtil;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.IAttachmentUploadListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.LocationUtil;
import com.dalnoren.daling.utils.UploadAttachmentUtils;
import com.dalnoren.daling.view.ImagesShowView;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.dalnoren.daling.view.moments.ChooseImageVideoPopupWindow;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 圈子发送
 */

public class PublishDynamicActivity extends BaseToolBarActivity implements View.OnClickListener {

    private LinearLayout mLinearRoot; // 菜单根布局

    private TextView mTxtShowLocation, mTxtContentCount;
    private EditText mEditContent;
    private ImageView mImageEmoji; // 表情
    private ImagesShowView mImageShowView; // 图片或者视频展示

    private TextView mTxtPublish;
    private FaceConversionUtil faceConversionUtil;
    private EmojiView mEmojiView;
    /**
     * Upper bound on mContentLength; going over turns the counter red and shows a toast, and the
     * publish click compares mContent.length() against it.
     */
    private static final int COMMENT_LIMIT = 1000;

    /**
     * Full picker result, replaced wholesale on each pick; the same list is preselected in the
     * picker, shown in mImageShowView and indexed by the upload callback.
     */
    private ArrayList<LocalMedia> mSelectList = new ArrayList<>(); // 图片选择结果
    /**
     * mContent is the trimmed text, or the untrimmed text after the emoji re-render branch;
     * mImagesUrl is rebuilt on each publish click as comma-joined server paths; mLocation is only
     * sent when isShowLocation is true.
     */
    private String mContent = "", mLocation = "", mImagesUrl = "";
    private boolean isShowLocation = false;
    /**
     * mAttachmentType is 0 for no attachment yet, 1 for images and 2 for video; mContentLength is
     * the adjusted length computed in onTextChanged.
     */
    private int mContentLength, mAttachmentType = 0;

    /**
     * Both stay 0 until the first location callback, so the location chooser receives 0, 0 if
     * opened before a fix arrives.
     */
    private double mCurrLat = 0, mCurrLng = 0; // 当前位置经纬度

    private InputMethodManager imm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller can preset the attachment type as a numeric string; a non-numeric value makes
        // Integer.parseInt throw a NumberFormatException here.
        String type = getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(type)) {
            mAttachmentType = Integer.parseInt(type);
        }
        initView();
        startLocation();
    }

    /**
     * 初始化
     */
    private void initView() {
        mTxtShowLocation = (TextView) findViewById(R.id.tv_publish_dynamic_location);
        mTxtContentCount = (TextView) findViewById(R.id.tv_publish_dynamic_count_num);
        mEditContent = (EditText) findViewById(R.id.edit_publish_dynamic_content);
        mImageEmoji = (ImageView) findViewById(R.id.image_publish_dynamic_expression);
        mImageShowView = (ImagesShowView) findViewById(R.id.image_publish_dynamic_images_or_video);
        mLinearRoot = (LinearLayout) findViewById(R.id.linear_publish_dynamic_root);

        // 初始化表情
        faceConversionUtil = FaceConversionUtil.getInstace();
        mEmojiView = (EmojiView) findViewById(R.id.emoji_publish_dynamic);
        // Binds the emoji panel to the text box so picked faces are inserted into it.
        mEmojiView.setEditText(mEditContent, true); // 加载表情和绑定文本编辑框
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mEditContent.setOnClickListener(this);
        // A long press closes the emoji panel and unselects its toggle icon, keeping the two in
        // step, and consumes the event.
        mEditContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mEmojiView.openOrCloseFace(false);
                mImageEmoji.setSelected(false);
                return true;
            }
        });
        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mContent = s.toString().trim();
                // Taken when the text is non-empty but has leading or trailing whitespace; for "hi
                // " the trimmed "hi" has length 2 against 3, so the whole text is re-rendered with
                // emoji images and mContent keeps the untrimmed "hi ".
                if (!TextUtils.isEmpty(mContent) && mEditContent.getText().toString().length() > mContent.length()) {
                    if (mEditContent.getText().toString().length() <= mContent.length()) {
                        checkoutCanPublish();
                        return;
                    }
                    SpannableString spannableString = faceConversionUtil.getExpressionString(PublishDynamicActivity.this, mEditContent.getText().toString());
                    mContent = mEditContent.getText().toString();
                    // Taken off while setText runs, or the watcher fires again with the same text
                    // without end.
                    mEditContent.removeTextChangedListener(this);
                    mEditContent.setText(spannableString);
                    mEditContent.addTextChangedListener(this);
                    // setText moves the cursor, so it is put back at the end of the untrimmed
                    // text.
                    mEditContent.setSelection(mContent.length());
                }
                FaceConversionUtil.getInstace().getFaceNum(PublishDynamicActivity.this, mContent);
                // getFaceNum runs on mContent first, then the static faceLength and faceNum are
                // read; for a 20-character text with faceLength 12 and faceNum 2 the result is 20
                // - 12 + 2 = 10.
                mContentLength = mContent.length() - FaceConversionUtil.faceLength + FaceConversionUtil.faceNum;
                if (mContentLength > COMMENT_LIMIT) {
                    Global.showToast("字符不能超过" + COMMENT_LIMIT + "个", PublishDynamicActivity.this);
                }
                // Counter colour is updated before the publish button so both reflect the same
                // mContent.
                checkoutNumLimit();
                checkoutCanPublish();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mTxtShowLocation.setOnClickListener(this);
        mImageEmoji.setOnClickListener(this);
        mImageShowView.setShowAddImage(true, R.mipmap.pic_dynamic_add_images_video);
        mImageShowView.setSpanCount(4);
        mImageShowView.setOnDelOrAddListener(new ImagesShowView.OnDelOrAddListener() {
            @Override
            public void onDelClick(int position) {
                checkoutCanPublish();
                // The type is reset only when the selection is empty, so the next add shows the
                // image-or-video chooser again instead of reopening the same picker.
                if (mSelectList == null || mSelectList.size() <= 0) {
                    mAttachmentType = 0;
                }
            }

            @Override
            public void onAddImge() {
                // Once a type is set the chooser is skipped: images allow up to nine, video only
                // one, and the picker opens with the current selection preselected.
                if (mAttachmentType == 1) { // 之前已经有图片类型
                    mImageShowView.setSelectMax(9);
                    openGallery(true);
                } else if (mAttachmentType == 2) { // 之前已经有视频类型
                    mImageShowView.setSelectMax(1);
                    openGallery(false);
                } else if (mSelectList == null || mSelectList.size() <= 0) {
                    // 之前还没有选择任何附件
                    ChooseImageVideoPopupWindow popupWindow = new ChooseImageVideoPopupWindow(PublishDynamicActivity.this);
                    // Only shown when no type is set and nothing is selected; the chosen type is
                    // stored so later adds go straight to the matching picker.
                    popupWindow.showAtLocation(mLinearRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    popupWindow.setWindowAlpha(0.6f);
                    popupWindow.setOnChoosedListener(new ChooseImageVideoPopupWindow.OnChoosedListener() {
                        @Override
                        public void onComplete(int type) {
                            if (type == 1) { // 选择的图片
                                mAttachmentType = 1;
                                mImageShowView.setSelectMax(9);
                                openGallery(true);
                            } else if (type == 2) { // 选择的视频
                                mImageShowView.setSelectMax(1);
                                openGallery(false);
                                mAttachmentType = 2;
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void toolbarOption(OptionOfToolBar optionOfToolBar) {
        super.toolbarOption(optionOfToolBar);
        // mTxtPublish exists only from here on; until then checkoutCanPublish returns false
        // without touching any view.
        mTxtPublish = setToolbarRightView(getResources().getString(R.string.publish));
        mTxtPublish.setTextColor(ContextCompat.getColor(PublishDynamicActivity.this, R.color.text_color_3));
        mTxtPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing needs both non-empty text and at least one attachment, and
                // checkoutCanPublish also refreshes the button colour.
                if (!checkoutCanPublish()) {
                    return;
                }
                if (mContent.length() > COMMENT_LIMIT) {
                    Global.showToast(getResources().getString(R.string.count_num_limit_remind), PublishDynamicActivity.this);
                    return;
                }

                // 上传回来的地址字符串，用“,”分隔
                mImagesUrl = "";
                for (int i = 0; i < mSelectList.size(); i++) {
                    // An attachment whose upload has not finished has no server path yet.
                    if (TextUtils.isEmpty(mSelectList.get(i).uploadReturnFilePath)) {
                        Global.showToast("附件未上传完成", PublishDynamicActivity.this);
                        return;
                    }
                    // Paths "a" and "b" build "a,b,", and the trailing comma is cut below to give
                    // "a,b".
                    mImagesUrl += mSelectList.get(i).uploadReturnFilePath + ",";
                }
                // Guarded so an empty string is never cut, which would make substring throw.
                if (!TextUtils.isEmpty(mImagesUrl)) {
                    mImagesUrl = mImagesUrl.substring(0, mImagesUrl.length() - 1);
                }

                publishMomentDynamic();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_publish_dynamic_expression: // 表情
                // Closing: the panel is hidden at once and the keyboard is asked for 50 ms later
                // on a Handler of the current thread.
                if (mEmojiView.viewIsVisible()) { // 已经打开了表情
                    mEmojiView.openOrCloseFace(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mImageEmoji.setSelected(false);
                            openOrCloseInput(true);
                        }
                    }, 50);
                } else { // 还没有打开表情
                    // Opening: the keyboard hide is requested first and the panel appears 200 ms
                    // later, so the two steps run in that order.
                    openOrCloseInput(false);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mImageEmoji.setSelected(true);
                            mEmojiView.openOrCloseFace(true);
                        }
                    }, 200);
                }
                break;
            case R.id.edit_publish_dynamic_content: // 文字输入框
                // Tapping the text box closes the emoji panel and unselects its icon, the same as
                // a long press.
                mEmojiView.openOrCloseFace(false);
                mImageEmoji.setSelected(false);
                break;
            case R.id.tv_publish_dynamic_location: // 发布是否显示位置
                Intent intent = new Intent(PublishDynamicActivity.this, DynamicChooseLocationActivity.class);
                intent.putExtra("lat", mCurrLat);
                intent.putExtra("lng", mCurrLng);
                // The chooser's answer is recognised below by result code 1008, not by this
                // request code.
                startActivityForResult(intent, 233);
                break;
        }
    }

    /**
     * 显示或隐藏键盘
     *
     * @param show 是否显示
     */
    public void openOrCloseInput(boolean show) {
        if (show) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // Hides the keyboard of whichever view currently has focus, which normally is the text
            // box.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the picker and the location chooser answer with data, so a null Intent, for example
        // after backing out, is ignored.
        if (data == null) {
            return;
        }
        // Branches on the result code: RESULT_OK carries picker results, while 1008 is the code
        // the location chooser sends back.
        switch (resultCode) {
            case RESULT_OK: // 图片选择结果
                if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                    // 图片、视频、音频选择结果回调
                    mSelectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
                    Log.e("选择图片", "onActivityResult:" + mSelectList.size());
                    if (mSelectList == null || mSelectList.size() == 0) {
                        Global.showToast("选择图片失败", PublishDynamicActivity.this);
                    } else {
                        uploadFile(mSelectList);
                    }
                }
                break;
            case 1008:  // 选择位置结果
                boolean isShow = data.getBooleanExtra("isshow", false);
                if (isShow) { // 显示
                    isShowLocation = true;
                    mLocation = data.getStringExtra("location");
                    // The chosen place name is both shown and kept for the address parameter;
                    // hiding restores the default label and drops the address from the request.
                    showLocation(true, mLocation);
                } else {
                    isShowLocation = false;
                    showLocation(false, getResources().getString(R.string.show_location));
                }
                break;
        }
    }

    /**
     * 打开系统相册
     *
     * @param isShowCover 是否选择图片
     */
    public void openGallery(boolean isShowCover) {
        // true opens a multiple-choice image picker capped at nine; false opens a single-choice
        // video picker limited to ten-second clips. Both return to onActivityResult with
        // PictureConfig.CHOOSE_REQUEST.
        if (isShowCover) {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(9)
                    .minSelectNum(1)
                    .imageSpanCount(3)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .previewVideo(true)
                    .compressGrade(3)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .compress(false)
                    .compressMode(2)
                    .glideOverride(160, 160)
                    .circleDimmedLayer(false)
                    .selectionMedia(mSelectList)
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        } else {
            PictureSelector.create(this)
                    .openGallery(PictureConfig.TYPE_VIDEO)
                    .videoChoosedSecond(10)
                    .recordVideoSecond(10)
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .imageSpanCount(3)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .previewVideo(true)
                    .compressGrade(3)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .compress(false)
                    .compressMode(2)
                    .glideOverride(160, 160)
                    .circleDimmedLayer(false)
                    .selectionMedia(mSelectList)
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }

    }

    /**
     * 开始定位
     */
    public void startLocation() {
        // Each fix updates this activity's coordinates and the shared Global location fields
        // together; a null location leaves both unchanged.
        new LocationUtil(this).initLocationAndStart(true, 1000, false, null)
                .setAMapLocationChanged(new LocationUtil.AMapLocationChanged() {
                    @Override
                    public void aMapLocation(AMapLocation aMapLocation) {
                        if (aMapLocation != null) {
                            Global.mCurrLat = mCurrLat = aMapLocation.getLatitude();
                            Global.mCurrLng = mCurrLng = aMapLocation.getLongitude();
                            Global.locationCity = aMapLocation.getCity();
                            Global.locationCityAdcode = aMapLocation.getAdCode();
                            Log.e("定位结果", " lat:" + Global.mCurrLat + "  lng;" + Global.mCurrLng + "  城市：" + aMapLocation.getCity() + "   getDistrict: " + aMapLocation.getDistrict()
                                    + "  getStreet: " + aMapLocation.getStreet() + "");
                        }
                    }
                });
    }


    /**
     * 展示定位信息
     */
    public void showLocation(boolean show, String location) {
        Drawable drawable;
        if (show) {
            drawable = ContextCompat.getDrawable(this, R.mipmap.pic_moment_show_location);
        } else {
            drawable = ContextCompat.getDrawable(this, R.mipmap.pic_moment_unshow_location);
        }
        // setCompoundDrawables draws using the drawable's bounds, so they must be set to its size
        // first or the icon does not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTxtShowLocation.setCompoundDrawables(drawable, null, null, null);
        mTxtShowLocation.setText(location);
    }

    /**
     * 检查是否可以点击发布动态
     */
    public boolean checkoutCanPublish() {
        if (mTxtPublish == null) {
            return false;
        }
        // Both text and attachments are required: empty text or an empty selection greys the
        // button and returns false.
        if (mSelectList == null || mSelectList.size() <= 0 || TextUtils.isEmpty(mContent)) {
            mTxtPublish.setTextColor(ContextCompat.getColor(this, R.color.text_color_3));
            return false;
        } else {
            mTxtPublish.setTextColor(ContextCompat.getColor(this, R.color.text_color_1));
        }
        return true;
    }

    /**
     * 检查内容字数限制
     */
    public void checkoutNumLimit() {
        // Colour follows the adjusted mContentLength, while the number shown is the raw
        // mContent.length().
        if (mContentLength > COMMENT_LIMIT) {
            mTxtContentCount.setTextColor(ContextCompat.getColor(this, R.color.text_color_red_1));
            mTxtContentCount.setText(mContent.length() + "");
        } else if (mContentLength <= 0) {
            mTxtContentCount.setTextColor(ContextCompat.getColor(this, R.color.text_color_3));
            mTxtContentCount.setText("0");
        } else {
            mTxtContentCount.setTextColor(ContextCompat.getColor(this, R.color.text_color_3));
            mTxtContentCount.setText(mContent.length() + "");
        }
    }

    /**
     * 上传文件
     */
    public void uploadFile(ArrayList<LocalMedia> list) {
        ArrayList<String> needUploadList = new ArrayList<>();
        for (LocalMedia localMedia : list) {
            String filePath = "";
            // A compressed copy is preferred, then a cropped one, then the original file; the
            // pickers here turn off compression and cropping.
            if (localMedia.isCompressed()) {
                filePath = localMedia.getCompressPath();
            } else if (localMedia.isCut()) {
                filePath = localMedia.getCutPath();
            } else {
                filePath = localMedia.getPath();
            }
            needUploadList.add(filePath);
        }
        // Paths are sent in selection order and results are matched back by position.
        MyBasePresenter.getInstance(PublishDynamicActivity.this).uploadFile(needUploadList, true, new IAttachmentUploadListener() {
            @Override
            public void onSingleSuccess(int index, UploadAttachmentUtils.ImageAdapterMode imageAdapterMode) {
            }

            @Override
            public void onAllSuccess(ArrayList<UploadAttachmentUtils.ImageAdapterMode> list) {
                for (int i = 0; i < list.size(); i++) {
                    // Pairs each returned URL with the selection entry at the same index, so the
                    // results must come back in the order the paths were sent and be no more than
                    // mSelectList holds.
                    mSelectList.get(i).uploadReturnFilePath = list.get(i).url;
                }

                // 展示上传成功后的图片、视频
                mImageShowView.setList(mSelectList);

                // Colours the button active when there are attachments or text, a looser test than
                // checkoutCanPublish, which the publish click still runs.
                if (mSelectList != null && mSelectList.size() > 0 || !TextUtils.isEmpty(mContent)) {
                    mTxtPublish.setTextColor(ContextCompat.getColor(PublishDynamicActivity.this, R.color.text_color_1));
                } else {
                    mTxtPublish.setTextColor(ContextCompat.getColor(PublishDynamicActivity.this, R.color.text_color_3));
                }

                // Cached picker files are removed once every upload has finished.
                PictureFileUtils.deleteCacheDirFile(PublishDynamicActivity.this);
            }

            @Override
            public void onInterrupt() {
            }
        });
    }

    /**
     * 发布动态接口
     */
    public void publishMomentDynamic() {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Only non-empty fields are sent; acce and kind go together, with kind "1" for images and
        // "2" for video, and are skipped when no path was joined.
        if (!TextUtils.isEmpty(mContent)) { // 文字内容
            paramsMap.put("content", mContent);
        }
        if (isShowLocation) {
            paramsMap.put("address", mLocation);
        }
        if (mAttachmentType == 1) { // 图片类型
            if (!TextUtils.isEmpty(mImagesUrl)) {
                paramsMap.put("acce", mImagesUrl);
                paramsMap.put("kind", "1");
            }
        } else if (mAttachmentType == 2) { // 视频类型
            if (!TextUtils.isEmpty(mImagesUrl)) {
                paramsMap.put("acce", mImagesUrl);
                paramsMap.put("kind", "2");
            }
        }


        MyBasePresenter.getInstance(this).progressShow(true, getResources().getString(R.string.publishing)).addRequestParams(paramsMap).publishMomentDynamic(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                Global.showToast(getResources().getString(R.string.publish_success), PublishDynamicActivity.this);
                // Result code 1011 tells the caller a post was published before this screen
                // closes.
                setResult(1011);
                finish();
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_dynamic;
    }


}
