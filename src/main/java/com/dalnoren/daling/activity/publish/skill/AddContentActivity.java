/*
 * Lets the user write a description with emoji and attach gallery images, then returns the text
 * and the uploaded image paths to the caller with result code 1004. The starting text comes from
 * the "content" extra; a text watcher keeps mContent and mContentLength current, and
 * checkoutNumLimit recolors the counter and the complete button from them. Tapping the emoji icon
 * swaps the emoji panel and the soft keyboard through delayed posts. Picked images go from
 * openGallery to onActivityResult into mSelectList, and uploadFile writes server paths back onto
 * those same LocalMedia objects. The complete button refuses to finish until every selected image
 * has such a path.
 */
package com.dalnoren.daling.activity.publish.skill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.emoji.EmojiView;
import com.dalnoren.daling.emoji.FaceConversionUtil;
import com.dalnoren.daling.retrofit.utils.IAttachmentUploadListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.UploadAttachmentUtils;
import com.dalnoren.daling.view.ImagesShowView;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.util.ArrayList;

/**
 * 该类描述内容和添加图片
 *
 */

public class AddContentActivity extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * Set in initView and used only by openOrCloseInput to show or hide the soft keyboard.
     */
    private InputMethodManager imm = null;
    private EditText mEditContent;
    /**
     * 添加图片
     */
    private ImageView mImageAdd;
    /**
     * 添加表情
     */
    private ImageView mImageEmoji;
    private TextView mTxtContentCount;
    private TextView mTxtComplete;

    /**
     * Replaced as a whole by each gallery result, passed back to the picker as the preselection,
     * and filled by index with server paths when an upload completes.
     */
    private ArrayList<LocalMedia> mSelectList = new ArrayList<>();
    /**
     * Empty means the complete button does nothing; TextUtils.isEmpty also covers the null case
     * when the intent carries no "content" extra.
     */
    private String mContent = "";
    /**
     * 图片展示控件
     */
    private ImagesShowView mImageShow;
    /**
     * Going over the limit only shows a toast and turns the counter red; it does not stop typing
     * or completion.
     */
    private static final int COMMENT_LIMIT = 1000;
    /**
     * Text length with each emoji counted as one character: e.g. 20 characters where faceLength is
     * 8 and faceNum is 2 gives 20 - 8 + 2 = 14.
     */
    private int mContentLength;
    private FaceConversionUtil faceConversionUtil;
    /**
     * 控制展示表情布局
     */
    private EmojiView mEmojiView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent = getIntent().getStringExtra("content");
        initView();
    }

    private void initView() {
        mEditContent = findViewById(R.id.eit_add_content);
        mImageAdd = findViewById(R.id.add_content_images);
        mImageEmoji = findViewById(R.id.add_content_emoji);
        mTxtContentCount = findViewById(R.id.tv_add_content_curr_count);
        mImageShow = findViewById(R.id.imageshow_add_content);
        mEmojiView = findViewById(R.id.emoji_add_content);
        // The preview widget is capped at 6 images, while openGallery lets up to 10 be picked.
        mImageShow.setSelectMax(6);
        faceConversionUtil = FaceConversionUtil.getInstace();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mEmojiView.setEditText(mEditContent, true);
        // Stored emoji codes in the incoming text are turned back into emoji spans before display.
        if (!TextUtils.isEmpty(mContent)) {
            SpannableString record = faceConversionUtil.getExpressionString(this, mContent);
            mEditContent.setText(record);
        }
        mImageAdd.setOnClickListener(this);
        mImageEmoji.setOnClickListener(this);
        mEditContent.setOnClickListener(this);
        // Returning true consumes the long press, so the field's own long-press handling does not
        // run; the emoji panel is closed as well.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed here, so a text of only spaces counts as empty and the complete button
                // ignores it.
                mContent = s.toString().trim();
                // Holds only when the trimmed text is non-empty and the raw text is longer, i.e.
                // has leading or trailing whitespace: "hi " gives 3 > 2. After this branch
                // mContent holds the untrimmed text.
                if (!TextUtils.isEmpty(mContent) && mEditContent.getText().toString().length() > mContent.length()) {
                    if (mEditContent.getText().toString().length() <= mContent.length()) {
                        checkoutNumLimit();
                        return;
                    }
                    // The watcher is taken off while setText runs, or it would fire again with the
                    // same text without end. The cursor is put back at the end because setText
                    // resets it.
                    SpannableString record = faceConversionUtil.getExpressionString(AddContentActivity.this, mEditContent.getText().toString());
                    mContent = mEditContent.getText().toString();
                    mEditContent.removeTextChangedListener(this);
                    mEditContent.setText(record);
                    mEditContent.addTextChangedListener(this);
                    mEditContent.setSelection(mContent.length());
                }
                // Called on the same text just before faceLength and faceNum are read, so the
                // static counters describe the current content.
                FaceConversionUtil.getInstace().getFaceNum(AddContentActivity.this, mContent);
                mContentLength = mContent.length() - FaceConversionUtil.faceLength + FaceConversionUtil.faceNum;
                // Fires on every change while over the limit, so each further keystroke shows the
                // toast again.
                if (mContentLength > COMMENT_LIMIT) {
                    Global.showToast("字符不能超过1000个", AddContentActivity.this);
                }
                checkoutNumLimit();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void toolbarOption(OptionOfToolBar option) {
        option.title = getResources().getString(R.string.description);
        super.toolbarOption(option);
        // The complete button starts gray, the same color checkoutNumLimit uses for empty text.
        mTxtComplete = setToolbarRightView(getResources().getString(R.string.complete));
        mTxtComplete.setTextColor(ContextCompat.getColor(this, R.color.text_color_3));
        mTxtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mContent)) {
                    return;
                }
                String images = "";
                // Paths are joined with commas and the trailing comma cut off: paths a and b build
                // "a,b," and become "a,b". With no images "image" stays an empty string.
                if (mSelectList != null && mSelectList.size() > 0) {
                    for (LocalMedia localMedia : mSelectList) {
                        // An image whose upload has not finished has no server path yet.
                        if (TextUtils.isEmpty(localMedia.uploadReturnFilePath)) {
                            Global.showToast("图片未上传完成", AddContentActivity.this);
                            return;
                        }
                        images += localMedia.uploadReturnFilePath + ",";
                    }
                    // The loop ran at least once and appended at least one comma, so removing the
                    // last character is safe here.
                    images = images.substring(0, images.length() - 1);
                }
                Intent intent = new Intent();
                intent.putExtra("content", mContent);
                intent.putExtra("image", images);
                // Result code 1004, not RESULT_OK; the caller reads the "content" and "image"
                // extras.
                setResult(1004, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eit_add_content:
                // Tapping into the text closes the emoji panel so the keyboard and panel do not
                // show together.
                mEmojiView.openOrCloseFace(false);
                mImageEmoji.setSelected(false);
                break;
            case R.id.add_content_images:
                openGallery();
                break;
            case R.id.add_content_emoji:

                // When the panel is open it is closed first and the keyboard shown 50 ms later;
                // otherwise the keyboard is hidden first and the panel opened 200 ms later. The
                // icon's selected state follows the panel.
                if (mEmojiView.viewIsVisible()) {
                    mEmojiView.openOrCloseFace(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mImageEmoji.setSelected(false);
                            openOrCloseInput(true);

                        }
                    }, 50);

                } else {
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
        }
    }

    /**
     * 打开或关闭输入法
     *
     * @param isOpen 是否打开，true是打开，false是关闭
     */
    public void openOrCloseInput(boolean isOpen) {
        // toggleSoftInput flips the keyboard's current state rather than forcing it open.
        if (isOpen) {
            //打开输入法
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // The window token of the focused view identifies which window's keyboard to hide.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker result for CHOOSE_REQUEST is handled; a cancel keeps the
        // previous selection.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    mSelectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
                    Log.e("选择图片", "onActivityResult:" + mSelectList.size());
                    if (mSelectList == null || mSelectList.size() == 0) {
                        Global.showToast("选择图片失败",this);
                        return;
                    }else {
                        mImageShow.setList(mSelectList);
                        uploadFile(mSelectList);
                    }
                    break;
            }
        }
    }

    /**
     * 根据字数更新计数颜色和完成按钮颜色，
     * 超过限制时计数变红
     */
    public void checkoutNumLimit() {
        // Color bands: above 1000 red, 0 or less gray with "0", otherwise normal. The number shown
        // is mContent.length(), which counts emoji codes in full, not mContentLength.
        if (mContentLength > COMMENT_LIMIT) {
            mTxtContentCount.setTextColor(ContextCompat.getColor(this, R.color.text_color_red_1));
            mTxtContentCount.setText(mContent.length() + "");
            mTxtComplete.setTextColor(ContextCompat.getColor(this, R.color.text_color_1));
        } else if (mContentLength <= 0) {
            mTxtContentCount.setTextColor(ContextCompat.getColor(this, R.color.text_color_2));
            mTxtContentCount.setText("0");
            mTxtComplete.setTextColor(ContextCompat.getColor(this, R.color.text_color_3));
        } else {
            mTxtContentCount.setTextColor(ContextCompat.getColor(this, R.color.text_color_2));
            mTxtContentCount.setText(mContent.length() + "");
            mTxtComplete.setTextColor(ContextCompat.getColor(this, R.color.text_color_1));
        }
    }

    /**
     * 打开本地相册
     */
    public void openGallery() {

        // Multi-select of 1 to 10 images with camera and preview, no cropping or compression, and
        // the current mSelectList preselected so earlier picks stay ticked.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(10)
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
                .forResult(PictureConfig.CHOOSE_REQUEST);

    }

    /**
     * 批量上传图片
     *
     * @param mList 已选择的图片
     */
    public void uploadFile(ArrayList<LocalMedia> mList) {
        ArrayList<String> uploadImages = new ArrayList<>();
        for (LocalMedia localMedia : mList) {
            String url;
            // Prefers the compressed file, then the cropped one, then the original; with crop and
            // compression off in openGallery the original path is the expected case.
            if (localMedia.isCompressed()) {
                url = localMedia.getCompressPath();
            } else if (localMedia.isCut()) {
                url = localMedia.getCutPath();
            } else {
                url = localMedia.getPath();
            }
            uploadImages.add(url);
        }

        MyBasePresenter.getInstance(this)
                .uploadFile(uploadImages, true, new IAttachmentUploadListener() {
                    @Override
                    public void onSingleSuccess(int position, UploadAttachmentUtils.ImageAdapterMode mode) {

                    }

                    @Override
                    public void onAllSuccess(ArrayList<UploadAttachmentUtils.ImageAdapterMode> modes) {

                        // Results are matched to mSelectList by index, which assumes modes keeps
                        // the order of uploadImages and that mSelectList was not replaced while
                        // the upload ran.
                        for (int i = 0; i < modes.size(); i++) {
                            mSelectList.get(i).uploadReturnFilePath = modes.get(i).url;
                        }

                        // Picker cache files are deleted only after every image has uploaded.
                        PictureFileUtils.deleteCacheDirFile(AddContentActivity.this);
                    }

                    @Override
                    public void onInterrupt() {

                    }
                });
    }

}
