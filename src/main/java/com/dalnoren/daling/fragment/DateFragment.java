/*
 * Shows other users one at a time as swipeable cards and sends each like or dislike to the server.
 * getHuaYiHuaList appends fetched rows to dataList, and the anonymous CardAdapter reads that same
 * list live. The CardSwitchListener fetches more when three cards remain and shows the empty view
 * at the end; when a card leaves, it posts a like or dislike for the userid at that position. A
 * like can open the match screen. Either choice can show a one-time swipe hint or a real-photo
 * prompt. mCurrShowIndex is shared by the listener and the fetch callbacks to tell when the last
 * card is on screen.
 */
package com.dalnoren.daling.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.UserInfoMainActivity;
import com.dalnoren.daling.activity.date.MatchPairSuccessActivity;
import com.dalnoren.daling.bean.cardslide.CardDataItem;
import com.dalnoren.daling.cardslide.CardAdapter;
import com.dalnoren.daling.cardslide.CardSlidePanel;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.utils.XingZuoQueryUtils;
import com.dalnoren.daling.view.date.DateRemindPopupWindow;
import com.dalnoren.daling.view.date.RealAvatarPopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 滑一滑的界面
 */

public class DateFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private Context mContext;
    private ImageView mImageDel, mImageLike;
    private CardSlidePanel slidePanel;
    private RelativeLayout mRelativeEmptyView;
    private LinearLayout mLinearLikeOrNo;
    private TextView mTxtReload;

    /**
     * Backing list for the card adapter; this class only ever appends to it, so a position handed
     * to onCardVanish keeps pointing at the same user after later fetches.
     */
    private List<CardDataItem> dataList = new ArrayList<>();
    /**
     * Stays -1 until onShow first runs, so before any card is shown the checks dataList.size() ==
     * mCurrShowIndex + 1 compare the size against 0.
     */
    private int mCurrShowIndex = -1;//当前显示的卡片位置

    private CardSlidePanel.CardSwitchListener cardSwitchListener;
    private DateRemindPopupWindow dateRemindPopupWindow;
    private RealAvatarPopupWindow realAvatarPopupWindow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_date, null);
        // The host activity; the casts to Activity below depend on this being one.
        mContext = getActivity();
        initView();
        return mView;
    }

    private void initView() {
        mImageDel = (ImageView) mView.findViewById(R.id.image_slide_del);
        mImageLike = (ImageView) mView.findViewById(R.id.image_slide_like);
        slidePanel = (CardSlidePanel) mView.findViewById(R.id.image_slide_panel);
        mRelativeEmptyView = (RelativeLayout) mView.findViewById(R.id.relative_date_frag_empty);
        mTxtReload = (TextView) mView.findViewById(R.id.tv_date_frag_reload);
        mLinearLikeOrNo = (LinearLayout) mView.findViewById(R.id.linear_date_frag_likeorno);

        //设置卡片滑动的监听
        cardSwitchListener = new CardSlidePanel.CardSwitchListener() {
            @Override
            public void onShow(int index) {
                //当还剩3张卡片时就请求一次数据
                if (slidePanel.getAdapter().getCount() - index == 3) {
                    getHuaYiHuaList(false);
                }

                // The empty view only appears when onShow reports the final index and the previous
                // call had already recorded that same index. With 5 cards, the first onShow(4)
                // just records 4, and a second onShow(4) shows the empty view.
                if (slidePanel.getAdapter().getCount() - index == 1 && mCurrShowIndex == index) {//滑到最后一条了
                    mRelativeEmptyView.setVisibility(View.VISIBLE);
                    mLinearLikeOrNo.setVisibility(View.GONE);
                }

                // Updated after the checks so the comparison above sees the index from the
                // previous call.
                mCurrShowIndex = index;
            }

            @Override
            public void onCardVanish(int pos, int direction) {
                // pos indexes dataList directly; 0 is a dislike and 1 a like, and any other
                // direction sends nothing and shows no hint.
                if (direction == 0) {//不喜欢
                    unfavSomeone(dataList.get(pos).userid);
                    showSlideRemind(0);
                } else if (direction == 1) {//喜欢
                    favSomeone(dataList.get(pos).userid);
                    showSlideRemind(1);
                }
            }
        };

        slidePanel.setCardSwitchListener(cardSwitchListener);
        // The adapter holds no copy of its own; count and items come straight from dataList, so
        // appended rows appear once notifyDataSetChanged runs.
        slidePanel.setAdapter(new CardAdapter() {

            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public void bindView(View view, int index) {
                // Each card view keeps its ViewHolder in its tag, so the child lookups run once
                // per view and not on every bind.
                Object tag = view.getTag();
                ViewHolder viewHolder;

                if (null != tag) {
                    viewHolder = (ViewHolder) tag;
                } else {
                    viewHolder = new ViewHolder(view);
                    view.setTag(viewHolder);
                }
                CardDataItem item = dataList.get(index);
                viewHolder.bindData(item);
            }

            @Override
            public Object getItem(int index) {
                return dataList.get(index);
            }

            @Override
            public Rect obtainDraggableArea(View view) {
                View contentView = view.findViewById(R.id.card_item_content);
                View topView = view.findViewById(R.id.card_top_layout);
                View bottomView = view.findViewById(R.id.card_bottom_layout);
                // Shrinks the card's bounds by the content padding plus the top layout's padding
                // on top, left and right, and the bottom layout's padding at the bottom. For
                // example, left 0 with content padding 20 and top padding 10 gives left 30.
                int top = view.getTop() + contentView.getPaddingTop() + topView.getPaddingTop();
                int left = view.getLeft() + contentView.getPaddingLeft() + topView.getPaddingLeft();
                int bottom = view.getBottom() - contentView.getPaddingBottom() - bottomView.getPaddingBottom();
                int right = view.getRight() - contentView.getPaddingRight() - topView.getPaddingRight();

                return new Rect(left, top, right, bottom);
            }

            @Override
            public int getLayoutId() {
                return R.layout.a_cardslide_item;
            }
        });

        // The first load runs 100 ms later on a Handler for the current thread, with the dialog
        // flag set, so an empty first result shows the empty view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getHuaYiHuaList(true);
            }
        }, 100);

        mImageDel.setOnClickListener(this);
        mImageLike.setOnClickListener(this);
        mTxtReload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_slide_del:
                // The buttons pass the same direction codes that onCardVanish checks, so a tap
                // follows the same dislike or like path as a swipe.
                slidePanel.vanishOnBtnClick(0);
                break;
            case R.id.image_slide_like:
                slidePanel.vanishOnBtnClick(1);
                break;
            case R.id.tv_date_frag_reload:
                // Reloads as a first load: it shows the dialog and sets the empty view and buttons
                // from the result. New rows are appended to dataList.
                getHuaYiHuaList(true);
                break;

            default:
                break;
        }
    }

    /**
     * 喜欢或者不喜欢当前滑动的这个卡片(点击喜欢和不喜欢时执行的)
     */
    public void setLikeOne(final boolean isLike) {
        // Waits 500 ms and then removes the top card the same way as the like and dislike buttons.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLike) {
                    slidePanel.vanishOnBtnClick(1);
                } else {
                    slidePanel.vanishOnBtnClick(0);
                }
            }
        }, 500);

    }

    /**
     * 刷新划一划的用户数据
     *
     * @param isLoadingDialog 是否显示加载框，为true时按首次加载处理空数据
     */
    private void getHuaYiHuaList(final boolean isLoadingDialog) {
        HashMap<String, String> mapParams = new HashMap<>();
        MyBasePresenter.getInstance(mContext).progressShow(isLoadingDialog, "请稍等...")
                .addRequestParams(mapParams).getHuaYiHuaList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {

                // A map-shaped response adds no cards; only a list response is turned into cards
                // below.
                if (baseDataBean.response instanceof Map<?, ?>) {

                } else {
                    ArrayList<Map<String, String>> listData = ((ArrayList<Map<String, String>>) baseDataBean.response);

                    // Only first loads and reloads change the empty view and button row. A
                    // background prefetch that returns nothing leaves the remaining cards on
                    // screen.
                    if (isLoadingDialog) {
                        if (listData == null || listData.size() <= 0) {//服务器没有数据
                            mRelativeEmptyView.setVisibility(View.VISIBLE);
                            mLinearLikeOrNo.setVisibility(View.GONE);
                            return;
                        } else {
                            mRelativeEmptyView.setVisibility(View.GONE);
                            mLinearLikeOrNo.setVisibility(View.VISIBLE);
                        }
                    }
                    // Guards the prefetch path, which skips the null check above; an empty list
                    // falls through, adds nothing and only notifies.
                    if (listData == null) {
                        return;
                    }

                    for (int i = 0; i < listData.size(); i++) {
                        CardDataItem item = new CardDataItem();
                        // Each row is read by its server key; a missing key leaves that field
                        // null, and bindData shows such values as empty text or treats them as not
                        // male.
                        item.userid = listData.get(i).get("id");
                        item.userName = listData.get(i).get("nickname");
                        item.imagePath = listData.get(i).get("first_photo");
                        item.characterLabel = listData.get(i).get("character");
                        item.hobbyLabel = listData.get(i).get("interest");
                        item.photosNum = listData.get(i).get("photos_nums");
                        item.age = listData.get(i).get("age");
                        item.gender = listData.get(i).get("gender");
                        item.xingzuo = listData.get(i).get("xingzuo");
                        item.birthday = listData.get(i).get("birthday");
                        dataList.add(item);
                    }

                    // Without this the panel keeps the old count and never shows the appended
                    // cards.
                    slidePanel.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                // Shows the empty view when a failed fetch happens while the last card is showing.
                // With 10 cards, mCurrShowIndex 9 gives 10 == 9 + 1. With no cards yet, 0 == -1 +
                // 1 also shows it.
                if (dataList.size() == mCurrShowIndex + 1) {//滑到最后一条时显示空页面
                    mRelativeEmptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String msg) {
                if (dataList.size() == mCurrShowIndex + 1) {//滑到最后一条时显示空页面
                    mRelativeEmptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 如果喜欢就喜欢某人
     */
    private void favSomeone(String userid) {
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("touserid", userid);
        MyBasePresenter.getInstance(mContext).progressShow(false, "请稍等...")
                .addRequestParams(mapParams).setSomeoneFav(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                // A map in response means the like made a match, and its contents are handed to
                // the match screen.
                if (baseDataBean.response instanceof Map) {//配对成功了
                    Map<String, String> matchInfo = (Map<String, String>) baseDataBean.response;
                    matchPairSucess(matchInfo);
                }
                //判断是否需要上传真人认证头像
                if (baseDataBean.other instanceof Map) {
                    if (baseDataBean.other != null) {
                        Map<String, String> otherMap = (Map<String, String>) baseDataBean.other;
                        // TextUtils.equals copes with a missing realauth entry, so only an
                        // explicit "0" brings up the real-photo prompt.
                        if (TextUtils.equals("0", otherMap.get("realauth"))) {
                            showUploadRealAvatarRemind();
                        }
                    }
                }
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 如果不喜欢就不喜欢某人
     */
    private void unfavSomeone(String userid) {
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("touserid", userid);
        // The dislike goes through the general relation call rather than a separate endpoint.
        mapParams.put("typeid", "5");//type 5=>不喜欢
        MyBasePresenter.getInstance(mContext).progressShow(false, "请稍等...")
                .addRequestParams(mapParams).managerFriendRelation(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                //判断是否需要上传真人认证头像
                if (baseDataBean.other instanceof Map) {
                    if (baseDataBean.other != null) {
                        Map<String, String> otherMap = (Map<String, String>) baseDataBean.other;
                        if (TextUtils.equals("0", otherMap.get("realauth"))) {
                            showUploadRealAvatarRemind();
                        }
                    }
                }
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 配对成功
     */
    public void matchPairSucess(Map<String, String> matchInfo) {

        Intent mIntent = new Intent(mContext, MatchPairSuccessActivity.class);
        Bundle mBundle = new Bundle();
        // The map is passed under the "info" key, and this cast needs the map instance to be
        // Serializable.
        mBundle.putSerializable("info", (Serializable) matchInfo);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
        ((Activity) mContext).overridePendingTransition(R.anim.enter_popupwindow, 0);

    }

    /**
     * Caches the child views of one card view; bindData refills them whenever the view is bound to
     * a new index.
     */
    class ViewHolder {
        ImageView imageView;
        View maskView;
        TextView mTxtName, mTxtPhotoNum, mTxtCharcterLabel, mTxtHobbyLabel, mTxtAge, mTxtXingZuo;
        LinearLayout mLinearRoot;

        public ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.card_image_view);
            maskView = view.findViewById(R.id.maskView);
            mTxtName = (TextView) view.findViewById(R.id.card_user_name);
            mTxtCharcterLabel = (TextView) view.findViewById(R.id.card_cardslide_item_character);
            mTxtHobbyLabel = (TextView) view.findViewById(R.id.card_cardslide_item_hobby);
            mTxtPhotoNum = (TextView) view.findViewById(R.id.card_pic_num);
            mLinearRoot = (LinearLayout) view.findViewById(R.id.card_item_content);
            mTxtAge = (TextView) view.findViewById(R.id.tv_cardslide_item_gender_age);
            mTxtXingZuo = (TextView) view.findViewById(R.id.tv_cardslide_item_gender_xingzuo);
        }

        public void bindData(final CardDataItem itemData) {
            // The default icon is used as both placeholder and error image, so a missing or failed
            // photo path still shows a picture.
            GlideApp.with(DateFragment.this.getActivity()).load(itemData.imagePath).error(R.mipmap.pic_default_icon).placeholder(R.mipmap.pic_default_icon).into(imageView);

            mTxtName.setText(itemData.userName);
            mTxtCharcterLabel.setText(itemData.characterLabel);
            mTxtHobbyLabel.setText(itemData.hobbyLabel);
            mTxtPhotoNum.setText(itemData.photosNum);

            Drawable genderDrawable = null;
            // Only gender "1" gets the male icon and blue text; any other value, including null,
            // gets the female icon and red text.
            if (TextUtils.equals(itemData.gender, "1")) {//男
                mTxtAge.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_blue_1));
                genderDrawable = ContextCompat.getDrawable(mContext, R.mipmap.pic_male_icon);
            } else {
                mTxtAge.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_red_6));
                genderDrawable = ContextCompat.getDrawable(mContext, R.mipmap.pic_female_icon);
            }
            // setCompoundDrawables draws using the drawable's own bounds, so they must be set
            // first or the icon would have zero size.
            genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
            mTxtAge.setCompoundDrawables(genderDrawable, null, null, null);
            mTxtAge.setText(itemData.age);

            if (TextUtils.isEmpty(itemData.birthday)) {
                mTxtXingZuo.setVisibility(View.GONE);
            } else {
                mTxtXingZuo.setVisibility(View.VISIBLE);
                try {
                    // Expects at least three '-'-separated numeric parts, reading month and day
                    // from parts 1 and 2. For example, "1990-03-21" gives month 3, day 21.
                    // Anything else throws into the catch below, which hides the badge as for an
                    // empty birthday.
                    String[] birthDays = itemData.birthday.split("-");
                    String xingZuoName = XingZuoQueryUtils.querryXingZuo(mContext, Integer.parseInt(birthDays[1]), Integer.parseInt(birthDays[2]));
                    mTxtXingZuo.setText(xingZuoName);
                    // mutate() gives this card its own copy of the shape, so setting the sign
                    // colour does not change other views that use the same drawable resource.
                    GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.shape_text_bg_2).mutate();
                    Map<String, Integer> colorMap = XingZuoQueryUtils.getXingZuoBackground(xingZuoName, mContext);
                    // The colour map must hold red, green and blue entries; a missing one fails
                    // when unboxed, and the catch below then hides the badge.
                    drawable.setColor(Color.argb(255, colorMap.get("red"), colorMap.get("green"), colorMap.get("blue")));
                    mTxtXingZuo.setBackground(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                    mTxtXingZuo.setVisibility(View.GONE);
                }
            }

            // The mask and the content area open the same profile screen. The request goes through
            // the activity with code 1111, so the result returns to the activity's
            // onActivityResult.
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, UserInfoMainActivity.class);
                    mIntent.putExtra("id", itemData.userid);
                    ((Activity) mContext).startActivityForResult(mIntent, 1111);
                }
            });
            mLinearRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, UserInfoMainActivity.class);
                    mIntent.putExtra("id", itemData.userid);
                    ((Activity) mContext).startActivityForResult(mIntent, 1111);
                }
            });
        }
    }

    /**
     * 显示喜欢或不喜欢之后的提示
     *
     * @param leftOrRight 0为不喜欢，其他为喜欢
     */
    public void showSlideRemind(int leftOrRight) {
        // A hint appears only while the stored value for that direction is empty; this method
        // reads the flag but does not write it.
        if (leftOrRight == 0) {//不喜欢
            String leftData = Global.readTempData(mContext, "leftslide");
            if (!TextUtils.isEmpty(leftData)) return;
        } else {//喜欢
            String rightData = Global.readTempData(mContext, "rightslide");
            if (!TextUtils.isEmpty(rightData)) return;
        }
        dateRemindPopupWindow = new DateRemindPopupWindow(mContext, leftOrRight);
        // The popup is centred over the activity's content root, so mContext must be the attached
        // activity.
        View vCurrView = ((Activity) mContext).findViewById(android.R.id.content);
        dateRemindPopupWindow.showAtLocation(vCurrView, Gravity.CENTER, 0, 0);
        dateRemindPopupWindow.setWindowAlpha(0.6f);
    }

    /**
     * 显示上传真人认证头像提示框
     */
    public void showUploadRealAvatarRemind() {
        // A new popup is built each time, so every like or dislike answered with realauth "0"
        // shows the prompt again.
        realAvatarPopupWindow = new RealAvatarPopupWindow(mContext);
        View vCurrView = ((Activity) mContext).findViewById(android.R.id.content);
        realAvatarPopupWindow.showAtLocation(vCurrView, Gravity.CENTER, 0, 0);
        realAvatarPopupWindow.setWindowAlpha(0.6f);
    }

}
