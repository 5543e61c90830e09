/*
 * Lets a user publish a new skill listing or edit an existing one, depending on whether the
 * launching intent carries an "id" extra. Field values are collected into member strings from text
 * inputs, a unit popup and several child activities whose results arrive in onActivityResult.
 * Picked images are uploaded at once, and each LocalMedia stores the server path it gets back. The
 * publish button checks every field in a fixed order, joins the image paths and sends either
 * publishSkill or skillDetailEdit through the shared MyBasePresenter. In edit mode,
 * getSkillEditDetail fills the same members through showSkillEditInfo, so both paths submit the
 * same parameters apart from the id.
 */
package com.dalnoren.daling.activity.publish.skill;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.activity.findskill.CitiesChooseActivity;
import com.dalnoren.daling.activity.publish.ChooseLocationActivity;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.emoji.FaceConversionUtil;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.IAttachmentUploadListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;
import com.dalnoren.daling.utils.UploadAttachmentUtils;
import com.dalnoren.daling.view.ImagesShowView;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.dalnoren.daling.view.fabu.DanWeiPopupWindow;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PublishSkillActivity extends BaseToolBarActivity implements View.OnClickListener
{

    private TextView mTxtAddImages;
    private TextView mTxtContent;
    private TextView mTxtLocation;
    private TextView mTxtDanWei;
    private TextView mTxtServiceType;
    private TextView mTxtServiceRange;
    private TextView mTxtPublish;
    private TextView mTxtDangMian;
    private TextView mTxtOnLine;
    private ImageView mImageDangMian;
    private ImageView mImageOnLine;
    private EditText mEditTitle;
    private EditText mEditPrice;
    private LinearLayout mLinearContent;
    private LinearLayout mLinearLocation;
    private LinearLayout mLinearDanWei;
    private LinearLayout mLinearServiceType;
    private LinearLayout mLinearServiceRange;
    private LinearLayout mLinearRoot;
    /**
     * Created anew on each click of the unit row, so every opening gets a fresh popup built from
     * the current mDanWeiList.
     */
    private DanWeiPopupWindow mDanWeiPopup;
    /**
     * Display titles of the units, in the same order as Global.mSkillDanWeiList; the popup's
     * selected position is used as an index into that global list, so the two must stay aligned.
     */
    private ArrayList<String> mDanWeiList = new ArrayList<>();
    /**
     * Comma-joined server paths of all selected images; it is rebuilt from mSelectList each time
     * publish is pressed, never incrementally.
     */
    private String mImagesUrl = "";
    private String mTitle = "";
    private String mContent = "";
    /**
     * Read from the content activity's "image" extra; it is not part of either request's
     * parameters.
     */
    private String mContentImageUrl = "";
    private String mLocation = "";
    private String mLocationCode = "";
    /**
     * "1" is the DangMian option, which makes the service range row visible and required; "2" is
     * the OnLine option, which hides the range row and leaves serve_area out of the request. The
     * default of "1" means a range is required until OnLine is tapped.
     */
    private String mServiceWay = "1";
    private String mLocationLat = "";
    private String mLocationLng = "";
    private String mPrice = "";
    private String mDanWei = "";
    private String mServiceTypeId = "";
    private String mServiceRangeCode = "";
    /**
     * Images in display order; each entry's uploadReturnFilePath is set only after its upload
     * succeeds or, in edit mode, when it comes from the server, and publish refuses to proceed
     * while any entry lacks it.
     */
    private ArrayList<LocalMedia> mSelectList = new ArrayList<>();
    private ImagesShowView mImageShow;
    private RelativeLayout mRelativeBroadCast;
    private TextView mTxtBroadCast;
    /**
     * Null or empty means a new listing; otherwise it is the id of the listing being edited and is
     * sent as "id" on save.
     */
    private String mSkillEditId = "";
    private ImageView mImageDel;
    /**
     * Raw detail map from the server, null until getSkillEditDetail succeeds.
     */
    private Map<String, Object> mSkillEditMap = null;

    private FaceConversionUtil faceConversionUtil = null;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_fabu_skill;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mSkillEditId = getIntent().getStringExtra("id");
        // Views must be bound before any detail request, because showSkillEditInfo writes straight
        // into them when the response arrives.
        initView();

        if (!TextUtils.isEmpty(mSkillEditId))
        {
            //请求技能编辑的数据
            getSkillEditDetail();
        }

    }

    private void initView()
    {
        faceConversionUtil = FaceConversionUtil.getInstace();

        mTxtAddImages = (TextView) findViewById(R.id.tv_publish_skill_add_image);
        mTxtContent = (TextView) findViewById(R.id.tv_publish_skill_content);
        mTxtLocation = (TextView) findViewById(R.id.tv_publish_skill_location);
        mTxtDanWei = (TextView) findViewById(R.id.tv_publish_skill_danwei);
        mTxtServiceType = (TextView) findViewById(R.id.tv_publish_skill_service_type);
        mTxtServiceRange = (TextView) findViewById(R.id.tv_publish_skill_service_range);
        mTxtPublish = (TextView) findViewById(R.id.tv_publish_skill_publish);

        mEditTitle = (EditText) findViewById(R.id.edit_publish_skill_title);
        mEditPrice = (EditText) findViewById(R.id.edit_publish_skill_price);

        mLinearContent = (LinearLayout) findViewById(R.id.linear_publish_skill_content);
        mLinearLocation = (LinearLayout) findViewById(R.id.linear_publish_skill_location);
        mLinearDanWei = (LinearLayout) findViewById(R.id.linear_publish_skill_danwei);
        mLinearServiceType = (LinearLayout) findViewById(R.id.linear_publish_skill_service_type);
        mLinearServiceRange = (LinearLayout) findViewById(R.id.linear_publish_skill_service_range);
        mLinearRoot = (LinearLayout) findViewById(R.id.linear_fabu_skill_root);

        mTxtDangMian = (TextView) findViewById(R.id.tv_publish_skill_dangmian);
        mTxtOnLine = (TextView) findViewById(R.id.tv_publish_skill_online);
        mImageDangMian = (ImageView) findViewById(R.id.image_publish_skill_dangmian);
        mImageOnLine = (ImageView) findViewById(R.id.image_publish_skill_online);

        mImageShow = (ImagesShowView) findViewById(R.id.imageshow_publish_skill);

        //声明
        mRelativeBroadCast = (RelativeLayout) findViewById(R.id.relative_publish_skill_broascast);
        mImageDel = (ImageView) findViewById(R.id.image_publish_skill_del_remind);
        mTxtBroadCast = (TextView) findViewById(R.id.tv_publish_skill_remind);
        // The bulletin row is a clickable TextView that opens the "suggestion" page and can be
        // hidden with the delete icon.
        mTxtBroadCast.setSelected(true);


        mTxtAddImages.setOnClickListener(this);
        mLinearContent.setOnClickListener(this);
        mLinearLocation.setOnClickListener(this);
        mLinearDanWei.setOnClickListener(this);
        mLinearServiceType.setOnClickListener(this);
        mLinearServiceRange.setOnClickListener(this);
        mTxtDangMian.setOnClickListener(this);
        mTxtOnLine.setOnClickListener(this);
        mImageDangMian.setOnClickListener(this);
        mImageOnLine.setOnClickListener(this);
        mTxtPublish.setOnClickListener(this);
        mImageDel.setOnClickListener(this);
        mTxtBroadCast.setOnClickListener(this);

        //设置图片选择张数 6张
        mImageShow.setSelectMax(6);
        mImageShow.setShowAddImage(true);
        //添加图片与删除图片的回掉接口
        mImageShow.setOnDelOrAddListener(new ImagesShowView.OnDelOrAddListener()
        {

            @Override
            public void onAddImge()
            {
                openGallery();
            }

            @Override
            public void onDelClick(int position)
            {
                // The add-text view comes back only when the grid's own list is empty; mSelectList
                // is not touched here, so it still holds whatever was last picked or loaded.
                if (mImageShow.getList() == null || mImageShow.getList().size() <= 0)
                {
                    mImageShow.setVisibility(View.GONE);
                    mTxtAddImages.setVisibility(View.VISIBLE);
                }

            }
        });

        //设置声明标题
        ArrayList<Map<String, String>> bulletinList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("bulletin");
        if (bulletinList != null && bulletinList.size() >= 1)
        {
            String title = bulletinList.get(0).get("title");
            if (!TextUtils.isEmpty(title))
            {
                mTxtBroadCast.setText(title);
            }
        }


        // The unit list is cached globally after its first fetch, so later openings of this screen
        // fill mDanWeiList from the cache without a request. Until the fetch returns, mDanWeiList
        // is empty and the popup has nothing to show.
        if (Global.mSkillDanWeiList == null)
        {
            getSkillDanWei();
        }
        else
        {
            for (int i = 0; i < Global.mSkillDanWeiList.size(); i++)
            {
                mDanWeiList.add(Global.mSkillDanWeiList.get(i).get("title"));
            }
        }
    }

    @Override
    public void toolbarOption(OptionOfToolBar option)
    {
        // The title is set before calling super, so the base toolbar setup sees it.
        option.title = getResources().getString(R.string.publish_service);
        super.toolbarOption(option);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_publish_skill_add_image:
                openGallery();
                break;
            case R.id.linear_publish_skill_content:
                Intent intentContent = new Intent(PublishSkillActivity.this, AddContentActivity.class);
                // The current content is passed in so the editor opens prefilled; the edited text
                // comes back through onActivityResult under result code 1004.
                intentContent.putExtra("content", mContent);
                startActivityForResult(intentContent, 23);
                // Focus is cleared so the title field does not keep focus while the content editor
                // is open.
                mEditTitle.clearFocus();
                break;
            case R.id.linear_publish_skill_location:
                Intent intentLocation = new Intent(PublishSkillActivity.this, ChooseLocationActivity.class);
                // The chosen address, city code, lat and lng come back under result code 1005.
                startActivityForResult(intentLocation, 24);
                break;
            case R.id.linear_publish_skill_danwei:
                mDanWeiPopup = new DanWeiPopupWindow(PublishSkillActivity.this, mDanWeiList);
                mDanWeiPopup.showAtLocation(mLinearRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mDanWeiPopup.setWindowAlpha(0.6f);
                mDanWeiPopup.setOnCompleteListener(new DanWeiPopupWindow.OnCompleteListener()
                {
                    @Override
                    public void onComplete(String title, int position)
                    {
                        mTxtDanWei.setText(title);
                        // The label shows the title, but the stored value is the "id" of the
                        // global unit entry at the same position. For example, picking position 2
                        // stores Global.mSkillDanWeiList.get(2).get("id").
                        mDanWei = Global.mSkillDanWeiList.get(position).get("id");
                    }
                });
                break;
            case R.id.linear_publish_skill_service_type:
                Intent intentServicetype = new Intent(PublishSkillActivity.this, ServiceTypeActivity.class);
                // The chosen service type name and id come back under result code 1007.
                startActivityForResult(intentServicetype, 25);

                break;
            case R.id.linear_publish_skill_service_range:
                Intent intentRange = new Intent(PublishSkillActivity.this, CitiesChooseActivity.class);
                // Unlike the other pickers, this result is matched by request code 1006 after the
                // result-code switch.
                startActivityForResult(intentRange, 1006);
                break;

            // The text and the icon of each option have identical handlers. Switching option swaps
            // the highlight colour and icon alpha, toggles the range row and sets mServiceWay.
            case R.id.tv_publish_skill_dangmian:           //服务方式  当面
                mTxtOnLine.setTextColor(ContextCompat.getColor(PublishSkillActivity.this, R.color.text_color_3));
                mTxtDangMian.setTextColor(ContextCompat.getColor(PublishSkillActivity.this, R.color.yellow_1));
                mImageDangMian.setAlpha(1.0f);
                mImageOnLine.setAlpha(0);
                mLinearServiceRange.setVisibility(View.VISIBLE);
                mServiceWay = "1";
                break;
            case R.id.image_publish_skill_dangmian:             //服务方式  当面
                mTxtOnLine.setTextColor(ContextCompat.getColor(PublishSkillActivity.this, R.color.text_color_3));
                mTxtDangMian.setTextColor(ContextCompat.getColor(PublishSkillActivity.this, R.color.yellow_1));
                mImageDangMian.setAlpha(1.0f);
                mImageOnLine.setAlpha(0);
                mLinearServiceRange.setVisibility(View.VISIBLE);
                mServiceWay = "1";
                break;
            case R.id.image_publish_skill_del_remind:
                mRelativeBroadCast.setVisibility(View.GONE);
                break;
            case R.id.image_publish_skill_online:               //服务方式  网络
                mTxtOnLine.setTextColor(ContextCompat.getColor(PublishSkillActivity.this, R.color.yellow_1));
                mTxtDangMian.setTextColor(ContextCompat.getColor(PublishSkillActivity.this, R.color.text_color_3));
                mImageDangMian.setAlpha(0);
                mImageOnLine.setAlpha(1.0f);
                // Hiding the range row keeps any previously chosen range code; it just stops being
                // required or sent while mServiceWay is "2".
                mLinearServiceRange.setVisibility(View.GONE);
                mServiceWay = "2";
                break;
            case R.id.tv_publish_skill_online:                  //服务方式  网络
                mTxtOnLine.setTextColor(ContextCompat.getColor(PublishSkillActivity.this, R.color.yellow_1));
                mTxtDangMian.setTextColor(ContextCompat.getColor(PublishSkillActivity.this, R.color.text_color_3));
                mImageDangMian.setAlpha(0);
                mImageOnLine.setAlpha(1.0f);
                mLinearServiceRange.setVisibility(View.GONE);
                mServiceWay = "2";
                break;
            case R.id.tv_publish_skill_publish:
                //判断是否有图片
                if (mSelectList != null && mSelectList.size() > 0)
                {
                    // Reset before joining so that pressing publish again after a failed check
                    // does not append to an old value.
                    mImagesUrl = "";
                    for (int i = 0; i < mSelectList.size(); i++)
                    {
                        // An image whose upload has not finished has no server path yet.
                        if (TextUtils.isEmpty(mSelectList.get(i).uploadReturnFilePath))
                        {
                            Global.showToast(getResources().getString(R.string.skill_thumbs_remind), this);
                            return;
                        }
                        // Each path gets a trailing comma, and the last one is cut off below. For
                        // example, paths "a.jpg" and "b.jpg" build "a.jpg,b.jpg," and then become
                        // "a.jpg,b.jpg". The list is known to be non-empty here, so the substring
                        // never gets a negative end.
                        mImagesUrl = mImagesUrl + mSelectList.get(i).uploadReturnFilePath + ",";
                    }
                    mImagesUrl = mImagesUrl.substring(0, mImagesUrl.length() - 1);

                    // The title and price are read from the inputs only at this point, so the
                    // fields keep whatever the user typed last, including values prefilled in edit
                    // mode.
                    mTitle = mEditTitle.getText().toString().trim();
                    if (TextUtils.isEmpty(mTitle))
                    {
                        Global.showToast(getResources().getString(R.string.skill_title_remind), this);
                        return;
                    }
                    if (TextUtils.isEmpty(mContent))
                    {
                        Global.showToast(getResources().getString(R.string.skill_content_remind), this);
                        return;
                    }
                    if (TextUtils.isEmpty(mLocation))
                    {
                        Global.showToast(getResources().getString(R.string.skill_location_remind), this);
                        return;
                    }
                    mPrice = mEditPrice.getText().toString().trim();
                    if (TextUtils.isEmpty(mPrice))
                    {
                        Global.showToast(getResources().getString(R.string.skill_price_remind), this);
                        return;
                    }
                    if (TextUtils.isEmpty(mDanWei))
                    {
                        Global.showToast(getResources().getString(R.string.skill_danwei_remind), this);
                        return;
                    }
                    if (TextUtils.isEmpty(mServiceTypeId))
                    {
                        Global.showToast(getResources().getString(R.string.skill_type_remind), this);
                        return;
                    }
                    // The range is required only for the DangMian option, matching publishSkill
                    // and skillDetailEdit, which send serve_area only then.
                    if (TextUtils.equals(mServiceWay, "1") && TextUtils.isEmpty(mServiceRangeCode))
                    {
                        Global.showToast(getResources().getString(R.string.skill_range_remind), this);
                        return;
                    }

                    //这里判断是发布上架还是编辑
                    if (TextUtils.isEmpty(mSkillEditId))
                    {
                        publishSkill();
                    }
                    else
                    {
                        skillDetailEdit();
                    }

                }
                else
                {
                    Global.showToast(getResources().getString(R.string.skill_thumbs_remind), this);
                }

                break;

            case R.id.tv_publish_skill_remind:
                if (Global.H5Map != null && !TextUtils.isEmpty(Global.H5Map.get("suggestion")))
                {
                    String url = Global.H5Map.get("suggestion");
                    Intent intentSkillRemind = new Intent(this, WebActivity.class);
                    // The page URL gets a token and time added by Global before WebActivity loads
                    // it.
                    intentSkillRemind.putExtra("url", Global.addTokenAndTime(this, true, url));
                    startActivity(intentSkillRemind);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press or a cancel without an intent returns here, so no field changes and the
        // early return keeps the getStringExtra calls below from running on null.
        if (data == null)
        {
            return;
        }

        // The child activities for content, location and service type report through custom result
        // codes 1004, 1005 and 1007, so those cases match resultCode whatever the request code
        // was; only the image picker uses RESULT_OK together with its request code.
        switch (resultCode)
        {
            case RESULT_OK:

                if (requestCode == PictureConfig.CHOOSE_REQUEST)
                {
                    // 图片选择结果回调
                    mSelectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
                    Log.e("选择图片", "onActivityResult:" + mSelectList.size());
                    if (mSelectList == null || mSelectList.size() == 0)
                    {
                        Global.showToast("选择图片失败", this);
                    }
                    else
                    {
                        // Images show in the grid only after the upload callback finishes, not
                        // right after selection.
                        uploadFile(mSelectList);

                    }
                }
                break;

            case 1004:
                //接收技能内容返回的数据
                mContent = data.getStringExtra("content");
                mContentImageUrl = data.getStringExtra("image");
                //将表情赋值
                SpannableString spannableString = faceConversionUtil.getExpressionString(PublishSkillActivity.this, mContent);
                mTxtContent.setText(spannableString);
                break;
            case 1005:
                //位置
                mLocation = data.getStringExtra("address");
                mLocationCode = data.getStringExtra("citycode");
                mLocationLat = data.getStringExtra("lat");
                mLocationLng = data.getStringExtra("lng");
                mTxtLocation.setText(mLocation);
                break;
            case 1007:
                //服务类型
                String serviceType = data.getStringExtra("servicetype");
                mServiceTypeId = data.getStringExtra("serviceid");
                mTxtServiceType.setText(serviceType);
                break;
        }
        // Checked outside the switch, so it runs for any result code as long as data is not null.
        if (requestCode == 1006)
        {
            //服务范围
            String serviceRange = data.getStringExtra("city");
            mServiceRangeCode = data.getStringExtra("citycode");
            mTxtServiceRange.setText(serviceRange);
        }


    }

    public void openGallery()
    {
        //打开相册
        PictureSelector.create(PublishSkillActivity.this)
                .openGallery(PictureMimeType.ofImage())// 相册类型
                .maxSelectNum(6)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(true)// 是否可预览视频 true or false
                .compressGrade(3)// luban压缩档次
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪 true or false
                .compress(false)// 是否压缩 true or false
                .compressMode(2)
                .glideOverride(160, 160)// int glide加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .selectionMedia(mSelectList)// 是否传入已选图片 List<LocalMedia> list
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * 上传文件
     *
     * @param selectList
     */
    public void uploadFile(ArrayList<LocalMedia> selectList)
    {
        // Paths to send, built in step with mUploadMediaList so that index j in both refers to the
        // same image.
        ArrayList<String> mSelectPath = new ArrayList<>();
        //重新构建上传文件的list，只增加本地图片，剔除网络图片的上传
        final ArrayList<LocalMedia> mUploadMediaList = new ArrayList<>();
        for (LocalMedia localMedia : selectList)
        {
            String picturePath;
            // The upload path is the compressed file if there is one, else the cropped file, else
            // the original path.
            if (localMedia.isCompressed())
            {
                picturePath = localMedia.getCompressPath();
            }
            else if (localMedia.isCut())
            {
                picturePath = localMedia.getCutPath();
            }
            else
            {
                picturePath = localMedia.getPath();
            }
            // Paths starting with "http" are server images loaded in edit mode; they already carry
            // uploadReturnFilePath, so they are left out of the upload and keep their existing
            // value.
            if (picturePath.startsWith("http"))
            {
                //如果是网络图片则不进行上传，直接跳过
                continue;
            }
            mSelectPath.add(picturePath); //待上传的文件路径
            mUploadMediaList.add(localMedia);    //重新构建的list
        }
        // The request sends only local files. For example, a list of one server image and two
        // local images uploads two files, and mUploadMediaList then has two entries.
        MyBasePresenter.getInstance(this).uploadFile(mSelectPath, true, new IAttachmentUploadListener()
        {
                    @Override
                    public void onSingleSuccess(int i, UploadAttachmentUtils.ImageAdapterMode imageAdapterMode)
                    {

                    }

                    @Override
                    public void onAllSuccess(ArrayList<UploadAttachmentUtils.ImageAdapterMode> imageAdapterModes)
                    {
                        // The returned modes are matched to mUploadMediaList by index, so the j-th
                        // result is taken to belong to the j-th file sent.
                        for (int j = 0; j < imageAdapterModes.size(); j++)
                        {
                            mUploadMediaList.get(j).uploadReturnFilePath = imageAdapterModes.get(j).url;
                        }
                        // The grid gets the full mSelectList, server images included, and the
                        // add-text and grid visibility are swapped to match whether anything is
                        // selected.
                        mImageShow.setList(mSelectList);
                        if (mSelectList != null && mSelectList.size() > 0)
                        {
                            mTxtAddImages.setVisibility(View.GONE);
                            mImageShow.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            mTxtAddImages.setVisibility(View.VISIBLE);
                            mImageShow.setVisibility(View.GONE);
                        }

                        // The picker's cache directory is cleared only after every upload has
                        // succeeded, so the local files are not removed while they are still being
                        // sent.
                        PictureFileUtils.deleteCacheDirFile(PublishSkillActivity.this);
                    }

                    @Override
                    public void onInterrupt()
                    {

                    }
                }
        );
    }

    /**
     * 获取技能服务单位
     */
    public void getSkillDanWei()
    {
        HashMap<String, String> mParams = new HashMap<>();
        MyBasePresenter.getInstance(this).progressShow(false, getResources().getString(R.string.loading))
                .addRequestParams(mParams).getSkillDanWei(new BaseListener()
        {
            @Override
            public void onSuccess(BaseDataBean baseBean)
            {
                // The response is cached globally and its titles are appended in order, which
                // keeps mDanWeiList indexes aligned with the popup's position lookup.
                Global.mSkillDanWeiList = (ArrayList<Map<String, String>>) baseBean.response;
                for (int i = 0; i < Global.mSkillDanWeiList.size(); i++)
                {
                    mDanWeiList.add(Global.mSkillDanWeiList.get(i).get("title"));
                }
            }

            @Override
            public void onError(String error)
            {

            }

            @Override
            public void onFailure(BaseDataBean baseBean)
            {

            }
        });
    }

    /**
     * 技能发布
     */
    public void publishSkill()
    {
        HashMap<String, String> mParams = new HashMap<>();
        // Parameter keys here must match skillDetailEdit, which sends the same set plus "id".
        mParams.put("acces", mImagesUrl);
        mParams.put("title", mTitle);
        mParams.put("content", mContent);
        mParams.put("address", mLocation);
        mParams.put("city", mLocationCode);
        mParams.put("lat", mLocationLat);
        mParams.put("lng", mLocationLng);
        mParams.put("type", mServiceWay);
        mParams.put("price", mPrice);
        mParams.put("unit", mDanWei);
        mParams.put("serve_type", mServiceTypeId);
        // serve_area is sent only for the DangMian option; for OnLine it is omitted entirely, not
        // sent as empty.
        if (TextUtils.equals(mServiceWay, "1"))
        {
            mParams.put("serve_area", mServiceRangeCode);
        }

        MyBasePresenter.getInstance(this).progressShow(true, getResources().getString(R.string.publishing))
                .addRequestParams(mParams).publishSkill(new BaseListener()
        {
            @Override
            public void onSuccess(BaseDataBean baseBean)
            {
                Global.showToast(getResources().getString(R.string.publish_skill_sucess), PublishSkillActivity.this);
                //发送广播告知上一页刷新数据
                DalnorenBroadcastUtils dalnorenBroadcastUtils = new DalnorenBroadcastUtils(PublishSkillActivity.this);
                // On success, other screens listening for this flag are told to refresh, and this
                // screen closes.
                dalnorenBroadcastUtils.sendBroadcast("refresh_userinfo_flag", null);
                finish();
            }

            @Override
            public void onError(String error)
            {

            }

            @Override
            public void onFailure(BaseDataBean baseBean)
            {

            }
        });
    }

    /**
     * 获取技能详情数据(编辑)
     */
    public void getSkillEditDetail()
    {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("id", mSkillEditId);
        MyBasePresenter.getInstance(this).progressShow(true, getResources().getString(R.string.loading))
                .addRequestParams(mParams).getSkillEditDetail(new BaseListener()
        {
            @Override
            public void onSuccess(BaseDataBean baseBean)
            {
                // The response is cast to a map without checks; showSkillEditInfo then reads its
                // keys directly.
                mSkillEditMap = (Map<String, Object>) baseBean.response;
                showSkillEditInfo();
            }

            @Override
            public void onError(String error)
            {

            }

            @Override
            public void onFailure(BaseDataBean baseBean)
            {

            }
        });
    }

    /**
     * 展示技能详情数据
     */
    public void showSkillEditInfo()
    {
        // In edit mode the grid is shown straight away, since the listing is expected to come with
        // images.
        mTxtAddImages.setVisibility(View.GONE);
        mImageShow.setVisibility(View.VISIBLE);
        //将本地返回的reponseUrl封装成LocalMedia，以方便进行统一处理
        ArrayList<Map<String, String>> mEditImageList = (ArrayList<Map<String, String>>) mSkillEditMap.get("Acce");
        // Each server image becomes a LocalMedia whose path and uploadReturnFilePath are both the
        // "thumb" URL. That lets the publish check pass without re-uploading, and lets uploadFile
        // skip them by their "http" prefix.
        for (int i = 0; i < mEditImageList.size(); i++)
        {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(mEditImageList.get(i).get("thumb"));
            localMedia.uploadReturnFilePath = mEditImageList.get(i).get("thumb");
            mSelectList.add(localMedia);
        }
        // 图片赋值
        mImageShow.setList(mSelectList);
        // 标题
        mEditTitle.setText((String) mSkillEditMap.get("title"));
        // 详细内容
        mContent = (String) mSkillEditMap.get("content");
        //将表情赋值
        SpannableString spannableString = faceConversionUtil.getExpressionString(PublishSkillActivity.this, mContent);
        mTxtContent.setText(spannableString);
        // 服务位置
        mLocation = (String) mSkillEditMap.get("address");
        mLocationLat = (String) mSkillEditMap.get("lat");
        mLocationLng = (String) mSkillEditMap.get("lng");
        mTxtLocation.setText(mLocation);
        // 服务方式
        mServiceWay = (String) mSkillEditMap.get("type");
        // The option highlight is set here without a click, so the views and mServiceWay agree on
        // the loaded value.
        if (TextUtils.equals(mServiceWay, "1"))
        {
            mTxtOnLine.setTextColor(ContextCompat.getColor(PublishSkillActivity.this, R.color.text_color_3));
            mTxtDangMian.setTextColor(ContextCompat.getColor(PublishSkillActivity.this, R.color.yellow_1));
            mImageDangMian.setAlpha(1.0f);
            mImageOnLine.setAlpha(0);
            mLinearServiceRange.setVisibility(View.VISIBLE);
        }
        else
        {
            mTxtOnLine.setTextColor(ContextCompat.getColor(PublishSkillActivity.this, R.color.yellow_1));
            mTxtDangMian.setTextColor(ContextCompat.getColor(PublishSkillActivity.this, R.color.text_color_3));
            mImageDangMian.setAlpha(0);
            mImageOnLine.setAlpha(1.0f);
            mLinearServiceRange.setVisibility(View.GONE);
        }
        // 服务价格
        mEditPrice.setText((String) mSkillEditMap.get("price"));
        // 服务单位
        mTxtDanWei.setText((String) mSkillEditMap.get("Unitname"));
        // As with the popup, the label shows "Unitname" while mDanWei keeps the "unit" id that is
        // sent.
        mDanWei = (String) mSkillEditMap.get("unit");
        // 服务类型
        mTxtServiceType.setText((String) mSkillEditMap.get("Servename"));
        mServiceTypeId = (String) mSkillEditMap.get("serve_type");
        // 服务范围
        mTxtServiceRange.setText((String) mSkillEditMap.get("Cityname"));
        mServiceRangeCode = (String) mSkillEditMap.get("serve_area");
        // The city code is filled last but is needed by both requests as "city", even though the
        // location picker is not reopened.
        mLocationCode = (String) mSkillEditMap.get("city");
    }

    /**
     * 技能编辑
     */
    public void skillDetailEdit()
    {
        HashMap<String, String> mParams = new HashMap<>();
        // The edit request carries the listing id and otherwise mirrors publishSkill's parameters,
        // including the conditional serve_area.
        mParams.put("id",mSkillEditId);
        mParams.put("acces", mImagesUrl);
        mParams.put("title", mTitle);
        mParams.put("content", mContent);
        mParams.put("address", mLocation);
        mParams.put("city", mLocationCode);
        mParams.put("lat", mLocationLat);
        mParams.put("lng", mLocationLng);
        mParams.put("type", mServiceWay);
        mParams.put("price", mPrice);
        mParams.put("unit", mDanWei);
        mParams.put("serve_type", mServiceTypeId);
        if (TextUtils.equals(mServiceWay, "1"))
            mParams.put("serve_area", mServiceRangeCode);

        MyBasePresenter.getInstance(this).progressShow(true, getResources().getString(R.string.publishing))
                .addRequestParams(mParams).skillDetailEdit(new BaseListener()
        {
            @Override
            public void onSuccess(BaseDataBean baseBean)
            {
                Global.showToast(getResources().getString(R.string.skill_edit_sucess), PublishSkillActivity.this);
                // Result code 1011 tells the calling screen that an edit was saved, so it can
                // reload before this screen closes.
                setResult(1011);
                finish();
            }

            @Override
            public void onError(String error)
            {

            }

            @Override
            public void onFailure(BaseDataBean baseBean)
            {

            }
        });
    }
}
