/*
 * Collects the second-step profile (avatar, nickname, birthday, hometown, gender) and hands it to
 * the host through a next-click callback. Watchers on the name, birthday, hometown and gender
 * views update the fields and call checkOutInfo, which requires all five values and sets the
 * register button's selected state. Birthday and gender are read from mInfoMap, not from the
 * displayed text, so the date and gender dialogs must write the map before they set the text. The
 * avatar and the hometown come back through results sent to the host activity, and enter this
 * fragment through setAvatar and setAddress.
 */
package com.dalnoren.daling.fragment.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.register.RegisterAddressActivity;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.DateTime;
import com.dalnoren.daling.utils.XingZuoQueryUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class RegisterTwoFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private View mView;
    private ImageView mImageBack, mImageAvatar;
    private EditText mEditName;
    private TextView mTxtBrithday, mTxtHomeTown, mTxtGender, mTxtRegister;

    /**
     * mBirthday and mGender hold the values from mInfoMap rather than the label text; the other
     * fields hold trimmed input or the values passed in.
     */
    private String mLocalAvatar = "", mName = "",
            mBirthday = "", mHomeTown = "", mGender = "";

    /**
     * Holds "birthday" (the formatted date without the suffix added to the label) and "gender" (a
     * code) as they are chosen; "name" is added only when register is tapped.
     */
    private HashMap<String, String> mInfoMap = new HashMap<>();

    /**
     * One Calendar is reused across date picks; each pick overwrites year, month and day before
     * the time is read.
     */
    private Calendar calendar = Calendar.getInstance(Locale.CHINA);

    private RelativeLayout.LayoutParams mAvatar_lp;
    /**
     * Set once the user confirms the avatar reminder. Later taps then open the gallery directly,
     * and resetData does not clear it.
     */
    private boolean isSetAvatarRemind=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_register_two, null);
        initView();
        return mView;
    }

    public void initView() {
        mImageBack = (ImageView) mView.findViewById(R.id.image_register_two_back);
        mImageAvatar = (ImageView) mView.findViewById(R.id.image_register_two_avatar);
        mEditName = (EditText) mView.findViewById(R.id.edit_register_two_nickname);
        mTxtBrithday = (TextView) mView.findViewById(R.id.tv_register_two_birthday);
        mTxtHomeTown = (TextView) mView.findViewById(R.id.tv_register_two_hometown);
        mTxtGender = (TextView) mView.findViewById(R.id.tv_register_two_gender);
        mTxtRegister = (TextView) mView.findViewById(R.id.tv_register_two_register);

        mImageBack.setOnClickListener(this);
        mImageAvatar.setOnClickListener(this);
        mTxtBrithday.setOnClickListener(this);
        mTxtHomeTown.setOnClickListener(this);
        mTxtGender.setOnClickListener(this);
        mTxtRegister.setOnClickListener(this);


        // Square avatar a quarter of the screen width; for example, a width of 1080 gives 270 by
        // 270.
        mAvatar_lp = new RelativeLayout.LayoutParams(Global.screenWidth / 4, Global.screenWidth / 4);
        mImageAvatar.setLayoutParams(mAvatar_lp);

        mEditName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mName = s.toString().trim();
                checkOutInfo();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The text is ignored here because the label also carries the sign suffix. The map value
        // is read instead, so it must be written before the label changes.
        mTxtBrithday.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mBirthday = mInfoMap.get("birthday");
                checkOutInfo();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Fires both on typing and when setAddress sets the text, so mHomeTown always ends up as
        // the trimmed label.
        mTxtHomeTown.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mHomeTown = s.toString().trim();
                checkOutInfo();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Reads the gender code from the map, not the label "男" or "女"; chooseGender writes the
        // map first for this reason.
        mTxtGender.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mGender = mInfoMap.get("gender");
                checkOutInfo();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_register_two_back:
                onBackClick();
                break;
            case R.id.image_register_two_avatar:
                // On first use the reminder dialog comes first. Cancelling it leaves the flag
                // false, so the next tap shows the reminder again.
                if (isSetAvatarRemind){
                    openCallery();
                }else {
                    setAvatarRemindDialog();
                }
                break;
            case R.id.tv_register_two_birthday:
                openDateTimeDialog(null, "yyyy-MM-dd");
                break;
            case R.id.tv_register_two_hometown:
                // Started through the activity, so the result with request code 12 goes to the
                // activity's onActivityResult and not to this fragment's.
                Intent intent = new Intent(mContext, RegisterAddressActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 12);
                break;
            case R.id.tv_register_two_gender:
                chooseGender();
                break;
            case R.id.tv_register_two_register:
                // All five values are required. The name is stored in the map only here, just
                // before the map is handed to the listener.
                if (checkOutInfo()) {
                    mInfoMap.put("name", mName);
                    onNextClick(mInfoMap);
                }
                break;
        }
    }

    /**
     * mLocalAvatar changes only through setAvatar and resetData, so no avatar means no
     * registration.
     */
    public boolean checkOutInfo() {
        if (!TextUtils.isEmpty(mLocalAvatar) && !TextUtils.isEmpty(mName)
                && !TextUtils.isEmpty(mBirthday) && !TextUtils.isEmpty(mHomeTown)
                && !TextUtils.isEmpty(mGender)) {
            mTxtRegister.setSelected(true);
            return true;
        } else {
            mTxtRegister.setSelected(false);
            return false;
        }
    }

    /**
     * Glide loads the local path into the avatar view. The check runs again because no watcher
     * covers the avatar.
     */
    public void setAvatar(String localAvatar) {
        mLocalAvatar = localAvatar;

        Glide.with(mContext).load(localAvatar).into(mImageAvatar);
        checkOutInfo();
    }

    /**
     * setText fires the hometown watcher, which reassigns mHomeTown and refreshes the register
     * button.
     */
    public void setAddress(String address) {
        mHomeTown = address;
        mTxtHomeTown.setText(mHomeTown);
    }

    /**
     * Setting the texts fires the watchers, which re-derive the fields and the register button
     * state. The avatar path and the map are emptied first, as the watchers read birthday and
     * gender from the map.
     */
    public void resetData() {
        mLocalAvatar = "";
        mInfoMap.clear();
        mImageAvatar.setImageResource(R.mipmap.pic_register_set_avatar_icon);
        mEditName.setText("");
        mTxtBrithday.setText("");
        mTxtHomeTown.setText("");
        mTxtGender.setText("");
    }

    /**
     * Confirm sets the flag before opening the gallery, so the reminder is not shown again; cancel
     * only closes the dialog.
     */
    public void setAvatarRemindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(mContext.getResources().getString(R.string.register_avatar_remind_title));
        builder.setMessage(mContext.getResources().getString(R.string.register_avatar_remind_message));
        builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isSetAvatarRemind=true;
                openCallery();
            }
        }).setNegativeButton(mContext.getResources().getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * 选择头像：单选图片并裁剪为正方形，结果以请求码 111 返回
     */
    public void openCallery() {
        // The cast means the chosen image comes back to the host activity's onActivityResult. The
        // picker offers a camera entry, compresses the image and shows four thumbnails per row.
        PictureSelector.create((Activity) mContext)
                .openGallery(PictureConfig.TYPE_IMAGE)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .compressGrade(3)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(true)
                .compressMode(2)
                .glideOverride(160, 160)
                .freeStyleCropEnabled(true)
                .imageSpanCount(4)
                .withAspectRatio(1, 1)
                .showCropFrame(false)
                .showCropGrid(false)
                .forResult(111);
    }

    /**
     * Parses an optional "yyyy-MM-dd" value to preset the picker. For example, "1995-07-20" gives
     * 1995, 7, 20. A null value, as onClick passes, keeps 2000-01-01. On "1995-xx" the year is
     * set, the parse throws, and month and day stay 1.
     */
    private void openDateTimeDialog(String time, final String timetype) {
        int year = 2000, month = 1, day = 1;
        try {
            if (!TextUtils.isEmpty(time)) {
                String[] date = time.split("-");
                year = Integer.parseInt(date[0]);
                month = Integer.parseInt(date[1]);
                day = Integer.parseInt(date[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's month is zero-based, as Calendar.MONTH is, so it is stored
                // unchanged.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                final String date = DateTime.getDateFormated(timetype, calendar.getTimeInMillis());
                // Adding 1 makes the month 1 to 12 for querryXingZuo; picking 20 July gives month
                // 6, which is passed as 7.
                int monthOfYear = datePicker.getMonth();
                int dayOfMonth = datePicker.getDayOfMonth();
                final String xingzuo = XingZuoQueryUtils.querryXingZuo(mContext, monthOfYear + 1, dayOfMonth);

                // The map is written before setText because setText fires the birthday watcher,
                // which reads this key.
                mInfoMap.put("birthday", date);
                mTxtBrithday.setText(date + " (" + xingzuo + ")");
            }
        }, year, month - 1, day);
        datePickerDialog.show();
    }

    public void chooseGender() {
        // Index 0 is highlighted at first, but nothing is stored until an option is tapped;
        // closing the dialog stores no gender.
        final String[] mGenders = {"男", "女"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("单选").setSingleChoiceItems(mGenders,
                0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The first option stores "1" and the second "2". The map is written
                        // before setText, since the gender watcher reads it.
                        if (which == 0) {
                            mInfoMap.put("gender", "1");
                        } else {
                            mInfoMap.put("gender", "2");
                        }
                        mTxtGender.setText(mGenders[which]);

                    }
                });
        builder.setCancelable(true);
        builder.create().show();
    }


    /**
     * Set by the host; with no listener set, register and back taps do nothing.
     */
    private OnNextClickListener onNextClickListener;
    public void setOnNextClickListener(OnNextClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }
    private void onNextClick(HashMap<String, String> map) {
        if (onNextClickListener != null) {
            onNextClickListener.onNextClick(map);
        }
    }
    public interface OnNextClickListener {
        public void onNextClick(HashMap<String, String> map);
    }


    private OnBackClickListener onBackClickListener;
    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }
    /**
     * Reached from the back image; the host decides what going back means.
     */
    private void onBackClick() {
        if (onBackClickListener != null) {
            onBackClickListener.onBack();
        }
    }
    public interface OnBackClickListener {
        public void onBack();
    }

}
