/*
 * Collects a proposition form (title, content, skill helpers, optional price, location, type,
 * deadline and images) and sends it to the server, either as a new proposition or, when the
 * launching intent carries an "id", as an edit of an existing one. Location and type come back
 * from child activities through onActivityResult, the deadline comes from a date dialog, and
 * images come from the picture selector. Picked images are uploaded at once, and each LocalMedia
 * keeps its server path in uploadReturnFilePath. The publish click reads the fields, checks them
 * in a fixed order and stops with a toast at the first failure. In edit mode the detail is fetched
 * first and copied into the fields, and helper rows are matched back to the loaded helper entries
 * so their extra fields go out with the edit.
 */
package com.dalnoren.daling.activity.publish.proposition;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.activity.publish.ChooseLocationActivity;
import com.dalnoren.daling.adapter.publish.SkillHelperAdapter;
import com.dalnoren.daling.bean.SkillHelperBean;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.IAttachmentUploadListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;
import com.dalnoren.daling.utils.DateTime;
import com.dalnoren.daling.utils.UploadAttachmentUtils;
import com.dalnoren.daling.view.ImagesShowView;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PublishPropositionActivity extends BaseToolBarActivity implements View.OnClickListener {

	private LinearLayout mLinearLocation, mLinearPropositionType, mLinearProPositionTime;

	private TextView mTxtBroadCast, mTxtLocation, mTxtPropositionType, mTxtOutOfTime, mTxtPublish;

	private ImageView mImageDel, mImageAdd;

	private RelativeLayout mRelativeBroadCast;

	private RecyclerView mRecyclerViewSkill;

	/**
	 * Seed list for the helper adapter. initView adds one row whose only key is position "0", so
	 * the form starts with one helper entry.
	 */
	private ArrayList<Map<String, String>> mSkillHelperList = new ArrayList<Map<String, String>>();

	private SkillHelperAdapter mSkillAdapter;

	private EditText mEditTitle, mEditContent, mEditPrice;

	/**
	 * Images chosen so far. The list is passed back to the picker as the preselection, uploaded
	 * after each pick, and read at publish time for server paths; in edit mode the loaded images
	 * are appended here too.
	 */
	private ArrayList<LocalMedia> mSelectList = new ArrayList<>();

	private ImagesShowView mImageShow;

	/**
	 * Holds the picked deadline. Only year, month and day are ever set on it, so its time of day
	 * stays the one from when the activity was created.
	 */
	private Calendar calendar = Calendar.getInstance(Locale.CHINA);

	private String mTitle = "";

	private String mContent = "";

	private String mSkills = "";

	private String mPrice = "";

	private String mLocation = "";

	private String mLocationCode = "";

	private String mLocationLat = "";

	private String mLocationLng = "";

	private String mPropositionType = "";

	private String mImagesUrl = "";

	/**
	 * Deadline in Unix seconds; 0 means none has been picked, and publishing is blocked.
	 */
	private long mOutOfTime = 0;

	/**
	 * Id from the launching intent. Empty or null selects create mode; any other value selects
	 * edit mode.
	 */
	private String mPropositionEditId = "";

	/**
	 * Server detail of the edited proposition. It stays null in create mode and until the detail
	 * request succeeds.
	 */
	private Map<String, Object> mPropositionEditMap = null;

	/**
	 * Helper maps rebuilt on each publish click in edit mode, later turned into JSON by
	 * editPropositionDetail.
	 */
	private ArrayList<Map<String, String>> mSkillEditList = new ArrayList<Map<String, String>>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_publish_proposition;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPropositionEditId = getIntent().getStringExtra("id");
		initView();
		//如果没有需求类型，先获取
		if (Global.mPropositionCategoryList == null) {
			// Passing false caches the shared type list quietly, without opening the type picker
			// when it arrives.
			getPropositionTypeList(false);
		}
		//如果是编辑需求
		if (!TextUtils.isEmpty(mPropositionEditId)) {
			getPropositionEditDetail();
		}
	}

	private void initView() {
		mTxtBroadCast = (TextView) findViewById(R.id.tv_publish_proposition_remind);
		mTxtBroadCast.setSelected(true);
		mTxtLocation = (TextView) findViewById(R.id.tv_publish_skill_location);
		mTxtPropositionType = (TextView) findViewById(R.id.tv_publish_proposition_type);
		mTxtOutOfTime = (TextView) findViewById(R.id.tv_publish_proposition_outof_time);
		mImageDel = (ImageView) findViewById(R.id.image_publish_proposition_del_remind);
		mImageAdd = (ImageView) findViewById(R.id.image_publish_proposition_add_images);
		mEditTitle = (EditText) findViewById(R.id.edit_publish_proposition_title);
		mEditContent = (EditText) findViewById(R.id.edit_publish_proposition_content);
		mEditPrice = (EditText) findViewById(R.id.edit_publish_proposition_price);
		mLinearLocation = (LinearLayout) findViewById(R.id.linear_publish_proposition_location);
		mLinearPropositionType = (LinearLayout) findViewById(R.id.linear_publish_proposition_type);
		mLinearProPositionTime = (LinearLayout) findViewById(R.id.linear_publish_proposition_outof_time);
		mImageShow = (ImagesShowView) findViewById(R.id.imageshow_publish_proposition);
		mRelativeBroadCast = (RelativeLayout) findViewById(R.id.relative_publish_propositio_broascast);
		mRecyclerViewSkill = (RecyclerView) findViewById(R.id.recyclerview_publish_proposition_helper);
		mTxtPublish = (TextView) findViewById(R.id.tv_publish_proposition_publish);

		mLinearLocation.setOnClickListener(this);
		mLinearPropositionType.setOnClickListener(this);
		mLinearProPositionTime.setOnClickListener(this);
		mImageAdd.setOnClickListener(this);
		mImageDel.setOnClickListener(this);
		mTxtPublish.setOnClickListener(this);
		mTxtBroadCast.setOnClickListener(this);

		// The grid accepts up to 6 images, the same limit as maxSelectNum in openGallery.
		mImageShow.setSelectMax(6);
		mImageShow.setShowAddImage(true);
		mImageShow.setOnDelOrAddListener(new ImagesShowView.OnDelOrAddListener() {
			@Override
			public void onDelClick(int pos) {
				// When the last image is removed, the grid hides and the standalone add button
				// returns, matching the visibility rules in uploadFile.
				if (mImageShow.getList() == null || mImageShow.getList().size() <= 0) {
					mImageShow.setVisibility(View.GONE);
					mImageAdd.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAddImge() {
				openGallery();
			}
		});

		// Only the first bulletin's title is shown. With no bulletin or an empty title, the
		// layout's own text stays.
		ArrayList<Map<String, String>> msgs = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("bulletin");
		if (msgs != null && msgs.size() >= 1) {
			String title = msgs.get(0).get("title");
			if (!TextUtils.isEmpty(title)) {
				mTxtBroadCast.setText(title);
			}
		}

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		mRecyclerViewSkill.setLayoutManager(linearLayoutManager);
		mSkillAdapter = new SkillHelperAdapter(this);
		mRecyclerViewSkill.setAdapter(mSkillAdapter);

		Map<String, String> map = new HashMap<>();
		map.put("position", "0");
		mSkillHelperList.add(map);
		mSkillAdapter.setList(mSkillHelperList, false);
	}

	@Override
	public void toolbarOption(OptionOfToolBar option) {
		option.title = getResources().getString(R.string.publish_proposition);
		super.toolbarOption(option);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_publish_proposition_add_images:
				openGallery();
				break;
			case R.id.image_publish_proposition_del_remind:
				mRelativeBroadCast.setVisibility(View.GONE);
				break;
			case R.id.linear_publish_proposition_location:
				// The location screen answers with result code 1005, which onActivityResult
				// handles.
				Intent intent1 = new Intent(this, ChooseLocationActivity.class);
				startActivityForResult(intent1, 24);
				break;
			case R.id.linear_publish_proposition_outof_time:
				String currentTime = DateTime.getCurrentDateTime();
				String timetype = "yyyy-MM-dd";
				openDateTimeDialog(currentTime, timetype);
				break;
			case R.id.linear_publish_proposition_type:
				// The type screen answers with result code 1016, which onActivityResult handles.
				Intent intent2 = new Intent(this, PropositionTypeActivity.class);
				startActivityForResult(intent2, 1220);
				break;
			case R.id.tv_publish_proposition_publish:
				// Each check below shows a toast and returns at its first failure, so later fields
				// are only read once earlier ones pass.
				mTitle = mEditTitle.getText().toString().trim();
				if (TextUtils.isEmpty(mTitle)) {
					Global.showToast(getResources().getString(R.string.proposition_title_remind), this);
					return;
				}
				mContent = mEditContent.getText().toString().trim();
				if (TextUtils.isEmpty(mContent)) {
					Global.showToast(getResources().getString(R.string.proposition_content_remind), this);
					return;
				}
				mSkills = "";
				mSkillEditList.clear();
				// The adapter's map holds one view per helper row. EditText is tested before
				// TextView because an EditText is also a TextView, and rows with empty text are
				// skipped.
				for (Map.Entry<Integer, Object> entry : mSkillAdapter.mSkillMap.entrySet()) {
					//用来获取内容数据
					Object object = entry.getValue();
					String content = "";
					if (object instanceof EditText) {
						content = ((EditText) object).getText().toString().trim();
					} else if (object instanceof TextView) {
						content = ((TextView) object).getText().toString().trim();
					}
					if (TextUtils.isEmpty(content)) continue;
					if (TextUtils.isEmpty(mPropositionEditId)) {
						//新增需求的时候技能专员是，,号拼接
						mSkills += content + ",";
					} else {
						//编辑需求的时候技能专员不改变的时候是数组带上memberId
						mSkillEditList.add(getSkillHelperInfoMap(content));
					}
				}
				if (TextUtils.isEmpty(mPropositionEditId)) {
					if (TextUtils.isEmpty(mSkills)) {
						Global.showToast(getResources().getString(R.string.add_skill_helper_remind), this);
						return;
					} else {
						// Drops the trailing comma: rows "A" and "B" build "A,B,", which becomes
						// "A,B".
						mSkills = mSkills.substring(0, mSkills.length() - 1);
					}
				} else if (mSkillEditList == null || mSkillEditList.size() <= 0) {
					Global.showToast(getResources().getString(R.string.add_skill_helper_remind), this);
					return;
				}
				// Price may be empty; both request methods send it only when present.
				mPrice = mEditPrice.getText().toString().trim();
				if (TextUtils.isEmpty(mLocation)) {
					Global.showToast(getResources().getString(R.string.proposition_location_remind), this);
					return;
				}
				if (TextUtils.isEmpty(mPropositionType)) {
					Global.showToast(getResources().getString(R.string.proposition_type_remind), this);
					return;
				}
				if (mOutOfTime == 0) {
					Global.showToast(getResources().getString(R.string.proposition_time_remind), this);
					return;
				}
				// mOutOfTime is in seconds, so the current time is divided by 1000 before
				// comparing. Because the calendar keeps the activity's creation time of day,
				// picking the creation day gives a moment no later than now, and that date is
				// rejected.
				long currentTimes = new Date().getTime() / 1000;
				if (mOutOfTime <= currentTimes) {
					Global.showToast(getResources().getString(R.string.proposition_time_set_error), this);
					return;
				}
				// Every selected image must already carry a server path. The paths are joined with
				// commas in selection order, e.g. "a.jpg,b.jpg".
				mImagesUrl = "";
				if (mSelectList != null && mSelectList.size() > 0) {
					for (int i = 0; i < mSelectList.size(); i++) {
						// An image whose upload has not finished has no server path yet.
						if (TextUtils.isEmpty(mSelectList.get(i).uploadReturnFilePath)) {
							Global.showToast(getResources().getString(R.string.please_set_proposition_images), this);
							return;
						}
						mImagesUrl += mSelectList.get(i).uploadReturnFilePath + ",";
					}
					mImagesUrl = mImagesUrl.substring(0, mImagesUrl.length() - 1);
				}
				// Images are required: with none selected, mImagesUrl stays empty and no request
				// is sent.
				if (TextUtils.isEmpty(mImagesUrl)) {
					Global.showToast(getResources().getString(R.string.please_set_proposition_images), this);
				} else if (TextUtils.isEmpty(mPropositionEditId)) {
					publishProposition();
				} else {
					editPropositionDetail();
				}
				break;
			case R.id.tv_publish_proposition_remind:
				// Opens the configured "suggestion" page with token and time added by
				// Global.addTokenAndTime. Without that entry the tap does nothing.
				if (Global.H5Map != null && !TextUtils.isEmpty(Global.H5Map.get("suggestion"))) {
					String url = Global.H5Map.get("suggestion");
					Intent intent = new Intent(this, WebActivity.class);
					intent.putExtra("url", Global.addTokenAndTime(this, true, url));
					startActivity(intent);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that come back without data are ignored, so the fields keep their values.
		if (data == null) return;
		// The outer switch is on resultCode. The picture selector is recognised by RESULT_OK plus
		// its request code, while the location and type screens are recognised by the result codes
		// they set, 1005 and 1016.
		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					case PictureConfig.CHOOSE_REQUEST:
						// 图片选择结果回调
						mSelectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
						Log.e("选择图片", "onActivityResult:" + mSelectList.size());
						if (mSelectList != null && mSelectList.size() != 0) {
							//上传选择的照片
							uploadFile(mSelectList);
						} else {
							Global.showToast("选择图片失败", this);
						}
						break;
				}
				break;
			case 1005:
				// Stores the address, city code and coordinates as strings, and all four are sent
				// with the proposition.
				mLocation = data.getStringExtra("address");
				mLocationCode = data.getStringExtra("citycode");
				mLocationLat = data.getStringExtra("lat");
				mLocationLng = data.getStringExtra("lng");
				mTxtLocation.setText(mLocation);
				break;
			case 1016:
				mTxtPropositionType.setText(data.getStringExtra("title"));
				// The displayed title and the id sent as "type" are kept separately.
				mPropositionType = data.getStringExtra("id");
				break;
		}
	}

	public void openGallery() {
		// Opens the selector for images only, from 1 to 6, with the camera button shown and
		// mSelectList preselected. Cropping and compression are turned off here.
		PictureSelector.create(this)
				.openGallery(PictureMimeType.ofImage())// 只选图片
				.maxSelectNum(6)// 最大图片选择数量
				.minSelectNum(1)// 最小选择数量
				.imageSpanCount(3)// 每行显示个数
				.selectionMode(PictureConfig.MULTIPLE)// 多选
				.previewImage(true)// 是否可预览图片
				.previewVideo(true)// 是否可预览视频
				.compressGrade(3)// luban压缩档次
				.isCamera(true)// 是否显示拍照按钮
				.isZoomAnim(true)// 图片列表点击 缩放效果
				.enableCrop(false)// 是否裁剪
				.compress(false)// 是否压缩
				.compressMode(2)// 压缩方式
				.glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
				.circleDimmedLayer(false)// 是否圆形裁剪
				.selectionMedia(mSelectList)// 传入已选图片
				.forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
	}

	//上传图片
	public void uploadFile(final ArrayList<LocalMedia> mediaArrayList) {
		ArrayList<String> imageList = new ArrayList<>();
		final ArrayList<LocalMedia> mUploadMediaList = new ArrayList<>();
		for (LocalMedia localMedia : mediaArrayList) {
			String imagePath;
			//判断是否压缩
			if (localMedia.isCompressed()) {
				imagePath = localMedia.getCompressPath();
			} else {
				//判断是否裁剪
				if (localMedia.isCut()) {
					imagePath = localMedia.getCutPath();
				} else {
					//是原图
					imagePath = localMedia.getPath();
				}
			}
			// Paths starting with "http" are already on the server, as edit-mode images are built
			// in showPropositionEditInfo, so they are neither uploaded nor given a new path.
			if (imagePath.startsWith("http")) continue;
			imageList.add(imagePath);
			mUploadMediaList.add(localMedia);
		}
		// One upload of all new images. onAllSuccess maps result i onto mUploadMediaList entry i,
		// so both lists must keep the same order and length.
		MyBasePresenter.getInstance(this)
					.uploadFile(imageList, true, new IAttachmentUploadListener() {
						@Override
						public void onAllSuccess(ArrayList<UploadAttachmentUtils.ImageAdapterMode> modes) {
							for (int i = 0; i < modes.size(); i++) {
								mUploadMediaList.get(i).uploadReturnFilePath = modes.get(i).url;
							}
							// The grid shows the whole list passed in, both uploaded and skipped
							// entries.
							mImageShow.setList(mediaArrayList);
							if (mSelectList != null && mSelectList.size() > 0) {
								mImageAdd.setVisibility(View.GONE);
								mImageShow.setVisibility(View.VISIBLE);
							} else {
								mImageAdd.setVisibility(View.VISIBLE);
								mImageShow.setVisibility(View.GONE);
							}
							// Clears the picker's cache directory once the upload has finished.
							PictureFileUtils.deleteCacheDirFile(PublishPropositionActivity.this);
						}

						// The interrupt and per-file callbacks are empty; only the all-success
						// callback stores server paths.
						@Override
						public void onInterrupt() {

						}

						@Override
						public void onSingleSuccess(int i, UploadAttachmentUtils.ImageAdapterMode mode) {

						}
					});
	}

	//选择截止日期
	private void openDateTimeDialog(String time, String timetype) {
		// Defaults of 2000-01-01 apply when time is empty. If parsing fails partway, the parts
		// already parsed keep their values, the rest keep defaults, and the exception is only
		// printed.
		int year = 2000;
		int month = 1;
		int date = 1;
		try {
			if (!TextUtils.isEmpty(time)) {
				String[] times = time.split("-");
				year = Integer.parseInt(times[0].trim());
				month = Integer.parseInt(times[1].trim());
				date = Integer.parseInt(times[2].trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The month here is 1-based, so month - 1 is passed because DatePickerDialog uses 0-based
		// months.
		DatePickerDialog datePickerDialog = new DatePickerDialog(PublishPropositionActivity.this,
				android.R.style.Theme_DeviceDefault_Light_Dialog,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						// The month from the dialog is already 0-based, which is what
						// Calendar.MONTH expects, so it is stored as is.
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, month);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						String time = DateTime.getDateFormated(timetype, calendar.getTimeInMillis());
						mTxtOutOfTime.setText(time);
						// Converted to seconds: for example, 1,700,000,000,000 ms becomes
						// 1,700,000,000.
						mOutOfTime = calendar.getTimeInMillis() / 1000;
					}
				}, year, month - 1, date);
		datePickerDialog.show();
	}

	//获取需求类型列表
	private void getPropositionTypeList(final boolean isShow) {
		// With isShow true, a progress dialog is shown and the type picker opens once the list
		// arrives. With false, the list is only cached.
		HashMap<String, String> mParams = new HashMap<>();
		MyBasePresenter
				.getInstance(this)
				.progressShow(isShow, getResources().getString(R.string.loading))
				.addRequestParams(mParams)
				.getPropositionTypeList(new BaseListener() {
					@Override
					public void onSuccess(BaseDataBean baseDataBean) {
						Map<String, Object> responseMap = (Map<String, Object>) baseDataBean.response;
						// The list is kept in Global, so onCreate skips this request while it is
						// set.
						Global.mPropositionCategoryList = (ArrayList<Map<String, String>>) responseMap.get("requires_label");
						if (isShow) {
							Intent intent2 = new Intent(PublishPropositionActivity.this, PropositionTypeActivity.class);
							startActivityForResult(intent2, 1220);
						}
					}

					@Override
					public void onError(String error) {

					}

					@Override
					public void onFailure(BaseDataBean baseDataBean) {

					}
				});
	}

	//发布需求
	public void publishProposition() {
		// Creation sends helpers as the comma-joined string built in onClick, while
		// editPropositionDetail sends JSON instead.
		HashMap<String, String> mParams = new HashMap<>();
		mParams.put("title", mTitle);
		mParams.put("content", mContent);
		mParams.put("helpers", mSkills);
		if (!TextUtils.isEmpty(mPrice)) {
			mParams.put("price", mPrice);
		}
		mParams.put("address", mLocation);
		mParams.put("lat", mLocationLat);
		mParams.put("lng", mLocationLng);
		mParams.put("type", mPropositionType);
		mParams.put("endtime", mOutOfTime + "");
		if (!TextUtils.isEmpty(mImagesUrl)) {
			mParams.put("acces", mImagesUrl);
		}
		//城市区Id
		mParams.put("city", mLocationCode);
		MyBasePresenter.getInstance(this).progressShow(true, getResources().getString(R.string.publishing))
				.addRequestParams(mParams)
				.publishProposition(new BaseListener() {
					@Override
					public void onSuccess(BaseDataBean baseDataBean) {
						// On success a toast is shown and a broadcast is sent before the screen
						// closes.
						Global.showToast(getResources().getString(R.string.publish_proposition_sucess), PublishPropositionActivity.this);
						//更新个人中心
						new DalnorenBroadcastUtils(PublishPropositionActivity.this).sendBroadcast("refresh_userinfo_flag", null);
						finish();
					}

					// The error and failure callbacks do nothing here, so the form stays open with
					// its data.
					@Override
					public void onError(String error) {

					}

					@Override
					public void onFailure(BaseDataBean baseDataBean) {

					}
				});
	}

	//按名称查找专业小帮手信息，找不到则新建
	public Map<String, String> getSkillHelperInfoMap(String helperName) {
		// The first entry whose helpers_name equals the name is returned as is, keeping its other
		// fields such as memberid and nickname. Otherwise a new map holds only helpers_name, so a
		// newly typed "Design" becomes {helpers_name=Design}.
		Map<String, String> map = null;
		// Called only in edit mode. The "helper" list of mPropositionEditMap is searched; with no
		// detail loaded every name is unknown.
		ArrayList<Map<String, String>> helperList = mPropositionEditMap == null ? null : (ArrayList<Map<String, String>>) mPropositionEditMap.get("helper");
		for (int i = 0; helperList != null && i < helperList.size(); i++) {
			String mName = helperList.get(i).get("helpers_name");
			if (TextUtils.equals(helperName, mName)) {
				return map = helperList.get(i);
			}
		}
		if (map == null) {
			Map<String, String> mapNow = new HashMap<>();
			mapNow.put("helpers_name", helperName);
			return mapNow;
		}
		return map;
	}

	//获取需求详情信息
	private void getPropositionEditDetail() {
		// The response is stored in mPropositionEditMap before the fields are filled, because
		// getSkillHelperInfoMap reads it again at publish time.
		HashMap<String, String> mParams = new HashMap<>();
		mParams.put("id", mPropositionEditId);
		MyBasePresenter
				.getInstance(this)
				.progressShow(true, getResources().getString(R.string.loading))
				.addRequestParams(mParams)
				.getPropositionDetail(new BaseListener() {
					@Override
					public void onSuccess(BaseDataBean baseDataBean) {
						mPropositionEditMap = (Map<String, Object>) baseDataBean.response;
						showPropositionEditInfo();
					}

					@Override
					public void onError(String error) {

					}

					@Override
					public void onFailure(BaseDataBean baseDataBean) {

					}
				});
	}

	//展示需求编辑数据的
	public void showPropositionEditInfo() {
		// Requires mPropositionEditMap to be set. Each value is cast straight to String, so the
		// detail must hold strings under these keys.
		mEditTitle.setText((String) mPropositionEditMap.get("title"));
		mEditContent.setText((String) mPropositionEditMap.get("content"));
		ArrayList<Map<String, String>> helpers = (ArrayList<Map<String, String>>) mPropositionEditMap.get("helper");
		// The loaded helpers replace the seed row in the adapter.
		mSkillAdapter.setList(helpers, true);
		mEditPrice.setText((String) mPropositionEditMap.get("price"));
		mLocation = (String) mPropositionEditMap.get("address");
		mTxtLocation.setText(mLocation);
		mLocationLat = (String) mPropositionEditMap.get("lat");
		mLocationLng = (String) mPropositionEditMap.get("lng");
		mLocationCode = (String) mPropositionEditMap.get("city");
		mTxtPropositionType.setText((String) mPropositionEditMap.get("type_name"));
		mPropositionType = (String) mPropositionEditMap.get("type");
		try {
			// endtime_stamp is in seconds and is multiplied by 1000 for display. If parsing fails,
			// mOutOfTime keeps its previous value and the deadline label is not set.
			mOutOfTime = Long.parseLong((String) mPropositionEditMap.get("endtime_stamp"));
			mTxtOutOfTime.setText(DateTime.getDateFormated("yyyy-MM-dd", mOutOfTime *1000));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each loaded image gets its thumb URL as both its path and its server path. It therefore
		// passes the publish check without an upload and is skipped by uploadFile; images are
		// appended to mSelectList.
		ArrayList<Map<String, String>> images = (ArrayList<Map<String, String>>) mPropositionEditMap.get("acces");
		if (images != null && images.size() > 0) {
			mImageAdd.setVisibility(View.GONE);
			mImageShow.setVisibility(View.VISIBLE);
			for (int i = 0; i < images.size(); i++) {
				LocalMedia media = new LocalMedia();
				media.setPath(images.get(i).get("thumb"));
				media.uploadReturnFilePath = images.get(i).get("thumb");
				mSelectList.add(media);}
			mImageShow.setList(mSelectList);
		} else {
			mImageAdd.setVisibility(View.VISIBLE);
			mImageShow.setVisibility(View.GONE);
		}
	}

	//编辑需求
	private void editPropositionDetail() {
		HashMap<String, String> mParams = new HashMap<>();
		mParams.put("id", mPropositionEditId);
		mParams.put("title", mTitle);
		mParams.put("content", mContent);
		// Each helper map becomes a SkillHelperBean built from position, helpers_name, nickname
		// and memberid. Keys missing from newly typed helpers give nulls, which Gson leaves out of
		// the JSON by default.
		ArrayList<SkillHelperBean> mEditHelpersList = new ArrayList<>();
		//专业小帮手
		for (int i = 0; i < mSkillEditList.size(); i++) {
			Map<String, String> map = mSkillEditList.get(i);
			SkillHelperBean helperBean = new SkillHelperBean(map.get("position"),map.get("helpers_name"),map.get("nickname"),map.get("memberid"));
			mEditHelpersList.add(helperBean);
		}
		mParams.put("helpers", new Gson().toJson(mEditHelpersList));
		if (!TextUtils.isEmpty(mPrice)) {
			mParams.put("price", mPrice);
		}
		mParams.put("address", mLocation);
		mParams.put("lat", mLocationLat);
		mParams.put("lng", mLocationLng);
		mParams.put("type", mPropositionType);
		mParams.put("endtime", mOutOfTime + "");
		// mImagesUrl holds every image, kept and new, joined with commas by the publish click.
		if (!TextUtils.isEmpty(mImagesUrl)) {
			mParams.put("acces", mImagesUrl);
		}
		//城市区Id
		mParams.put("city", mLocationCode);
		MyBasePresenter.getInstance(this).progressShow(true, getResources().getString(R.string.loading))
				.addRequestParams(mParams)
				.editPropositionDetail(new BaseListener() {
					@Override
					public void onSuccess(BaseDataBean baseDataBean) {
						Global.showToast(getResources().getString(R.string.proposition_edit_success), PublishPropositionActivity.this);
						// Returns result code 1011 to the caller before the screen closes.
						setResult(1011);
						finish();
					}

					@Override
					public void onError(String error) {

					}

					@Override
					public void onFailure(BaseDataBean baseDataBean) {

					}
				});
	}
}
