/*
 * Lets the user pick a city and returns it to the caller with result code 233 and the extras city
 * and citycode. The main list holds two header rows, 定位 for the located city and 热门 for hot
 * cities, followed by all cities sorted by the first letter of their pinyin. The cities come from
 * Global.mAllCitiesList when it is cached; otherwise AddressInitTask parses assets/city.json and
 * fills that cache. setupView wires the adapters only once the data exists, then starts the
 * location lookup whose result goes into the header. The letter bar and list scrolling show a
 * floating letter overlay that hides one second after the last update, and typed text swaps the
 * list for filtered search results.
 */
package com.dalnoren.daling.activity.findskill;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.adapter.chooseCities.CityListAdapter;
import com.dalnoren.daling.adapter.chooseCities.CitySearchListAdapter;
import com.dalnoren.daling.bean.ChooseCityBean;
import com.dalnoren.daling.bean.address.Province;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.LocationUtil;
import com.dalnoren.daling.utils.PingYinUtil;
import com.dalnoren.daling.view.LetterListView;
import com.dalnoren.daling.view.MyProgressDialog;
import com.dalnoren.daling.view.OptionOfToolBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CitiesChooseActivity extends BaseToolBarActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, LetterListView.OnTouchingLetterChangedListener {

    /**
     * Set when the user touch-scrolls or flings the list and cleared only by a letter-bar touch,
     * so the overlay follows list scrolling but not the setSelection jump that the letter bar
     * causes.
     */
    private boolean isScroll; //是否在滚动标志
    /**
     * Set once the overlay view has been added to the window; onScroll checks it before touching
     * the overlay.
     */
    private boolean isOverlayReady;
    private MyProgressDialog myProgressDialog;

    private Handler handler;
    private TextView mLetterOverlay;
    private OverlayThread mOverlayThread;


    private ListView mListView;
    private LetterListView mLetterListView;
    private CityListAdapter mCityListAdapter;

    /**
     * Header rows at indexes 0 and 1 followed by every city; onScroll reads it with the list's
     * firstVisibleItem, treating list positions as indexes into it.
     */
    private List<ChooseCityBean> mAllCities = new ArrayList<>();
    private List<ChooseCityBean> mHotCities = new ArrayList<>();
    /**
     * Handed to CityListAdapter and only read here, as a map from letter to list position;
     * onTouchingLetterChanged ignores a letter without an entry.
     */
    private Map<String, Integer> mLetterIndex = new HashMap<>();


    //搜索界面
    private EditText mEditSearch;
    private ImageView mImageDelSearch;
    private TextView mTxtSearchHint;
    private RelativeLayout mRelativeAllCities;
    private ListView mListViewSearch;
    private CitySearchListAdapter mSearchAdapter;
    /**
     * Cities only, without the two header rows, so searchCities never returns the headers.
     */
    private List<ChooseCityBean> mCitiesData;
    private List<ChooseCityBean> mSearchList = new ArrayList<>();
    private String mSearchContent = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListView = (ListView) findViewById(R.id.listview_cities_choose);
        mListViewSearch = (ListView) findViewById(R.id.listview_cities_choose_search);
        mLetterListView = (LetterListView) findViewById(R.id.letter_container);

        mEditSearch = (EditText) findViewById(R.id.edit_cities_choose_search);
        mImageDelSearch = (ImageView) findViewById(R.id.image_cities_choose_del);
        mTxtSearchHint = (TextView) findViewById(R.id.tv_cities_choose_hint);
        mRelativeAllCities = (RelativeLayout) findViewById(R.id.relative_cities_choose_all);

        //搜索查询
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change re-runs the search over the full city list. Empty text restores the
                // full list with the hint, and hides the search results and the delete icon.
                mSearchContent = s.toString();
                if(TextUtils.isEmpty(mSearchContent)){
                    mTxtSearchHint.setVisibility(View.VISIBLE);
                    mImageDelSearch.setVisibility(View.GONE);
                    mRelativeAllCities.setVisibility(View.VISIBLE);
                    mListViewSearch.setVisibility(View.GONE);
                }else {
                    mTxtSearchHint.setVisibility(View.GONE);
                    mImageDelSearch.setVisibility(View.VISIBLE);
                    searchCities();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mImageDelSearch.setOnClickListener(this);

        handler = new Handler();
        // When the hot-city configuration is not loaded yet, it is requested first. initHotCity
        // below then returns at once and is called again from the request's success callback.
        if(Global.mHotCitiesList == null){
            getConfigureInfo();
        }

        initHotCity();//初始化热门城市
        initOverlay();//初始化字母浮层


        initCity();
    }

    @Override
    public void toolbarOption(OptionOfToolBar toolbarOption) {
        toolbarOption.title = getResources().getString(R.string.city_choose);
        super.toolbarOption(toolbarOption);
    }

    /**
     * 初始化热门城市列表
     */
    public void initHotCity() {

        // Returns without change when the configuration has not arrived. Otherwise each map in the
        // list supplies its title and code to one ChooseCityBean appended to mHotCities, the list
        // CityListAdapter receives in setupView.
        if(Global.mHotCitiesList == null)return;

        for(int i=0;i < Global.mHotCitiesList.size();i++){
            ChooseCityBean hotCity = new ChooseCityBean(Global.mHotCitiesList.get(i).get("title"), Global.mHotCitiesList.get(i).get("code"), "1");
            mHotCities.add(hotCity);
        }
    }

    private void initOverlay() {
        mOverlayThread = new OverlayThread();
        isOverlayReady = true;//浮动标志
        LayoutInflater inflater = LayoutInflater.from(this);
        mLetterOverlay = (TextView) inflater.inflate(R.layout.view_letter_overlay, null);
        mLetterOverlay.setVisibility(View.INVISIBLE);

        //添加浮动的view布局到当前window
        int size = Global.dipTopx(this,65);//浮动view大小
        // A 65 dip square overlay in its own application window. With both flags set, the list and
        // letter bar underneath keep receiving input while a letter is shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,//不获焦、不接收触摸
                PixelFormat.TRANSLUCENT);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);//windowManager
        // The view is added to WindowManager directly rather than to the layout, so onDestroy has
        // to remove it again, or the window would outlive the activity.
        windowManager.addView(mLetterOverlay, lp);
    }


    private void initCity() {
        //先加入 定位 和 热门 城市
        ChooseCityBean locationCity = new ChooseCityBean("定位", "0", "0");
        mAllCities.add(locationCity);
        ChooseCityBean hotCity = new ChooseCityBean("热门", "1", "1");
        mAllCities.add(hotCity);

        // Without a cached list, parsing runs off the main thread behind a progress dialog, which
        // onPostExecute dismisses after calling setupView. With a cache, the list is built at
        // once.
        if(Global.mAllCitiesList == null){
            myProgressDialog = MyProgressDialog.show(CitiesChooseActivity.this, getResources().getString(R.string.loading), false, true);
            //执行异步解析assets/city.json的任务
            new AddressInitTask(this).execute();
        }else {
            mCitiesData = Global.mAllCitiesList;
            mAllCities.addAll(mCitiesData);
            setupView();

        }
    }

    private void setupView() {
        mListView.setOnScrollListener(this);//设置滚动监听
        mLetterListView.setOnTouchingLetterChangedListener(this);
        // mHotCities may still be empty here; getConfigureInfo fills it later and notifies this
        // adapter.
        mCityListAdapter = new CityListAdapter(this, mAllCities, mHotCities, mLetterIndex);
        mListView.setAdapter(mCityListAdapter);

        mSearchAdapter = new CitySearchListAdapter(this);
        mListViewSearch.setAdapter(mSearchAdapter);
        // Both selection paths, from the full list and from search, return the same result: code
        // 233 with the city name and code as extras, then the screen closes.
        mCityListAdapter.setOnCitySelectedListener(new CityListAdapter.OnCitySelectedListener() {
            @Override
            public void selectedCity(String name,String code) {
                Intent intent = new Intent();
                intent.putExtra("city", name);
                intent.putExtra("citycode", code);
                setResult(233, intent);
                finish();
            }
        });

        mSearchAdapter.setOnCitySelectedListener(new CitySearchListAdapter.OnCitySelectedListener() {
            @Override
            public void selectedCity(String name, String code) {
                Intent intent = new Intent();
                intent.putExtra("city", name);
                intent.putExtra("citycode", code);
                setResult(233, intent);
                finish();
            }
        });

        // Location starts only after mCityListAdapter exists, because the location callback writes
        // the located city into it.
        startLocation();//定位
    }


    /**
     * 监听选项 AbsListView.OnScrollListener
     *
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle is not handled, so isScroll stays true after the scroll stops until a letter-bar
        // touch clears it.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL ||
                scrollState == SCROLL_STATE_FLING)
            isScroll = true;
    }

    /**
     * AbsListView.OnScrollListener
     *
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (!isScroll) {
            return;
        }
        if (isOverlayReady) {
            // Rows 0 and 1 show their own header names, 定位 or 热门. From row 2 on, the overlay shows
            // the first character of PingYinUtil.converterToFirstSpell applied to the row's
            // pinyin, upper-cased, so a result starting with b shows B.
            String name = mAllCities.get(firstVisibleItem).getName();
            String pinyin = mAllCities.get(firstVisibleItem).getPinyin();
            if (firstVisibleItem >= 2) {
                name = PingYinUtil.converterToFirstSpell(pinyin).substring(0, 1).toUpperCase();
            }
            // A string of Latin letters is drawn at size 40, and anything else, such as the
            // two-character header names, at size 20.
            if(Pattern.compile("^[A-Za-z]+$").matcher(name).matches()){
                mLetterOverlay.setTextSize(40);
            }else {
                mLetterOverlay.setTextSize(20);
            }
            mLetterOverlay.setText(name);
            mLetterOverlay.setVisibility(View.VISIBLE);
            // Removing the pending hide before posting it again restarts the one-second delay, so
            // the overlay disappears one second after the last scroll update rather than after the
            // first.
            handler.removeCallbacks(mOverlayThread);
            // 延迟一秒后执行，让overlay为不可见
            handler.postDelayed(mOverlayThread, 1000);
        }
    }

    /**
     * Hides the overlay. It is posted to the Handler created in onCreate on the main thread, so it
     * runs on the UI thread and not on a thread of its own.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            mLetterOverlay.setVisibility(View.GONE);
        }

    }


    /**
     * LetterListView.OnTouchingLetterChangedListener 右侧首字母栏的移动事件监听
     *
     * @param s
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        // Clearing isScroll keeps the onScroll caused by setSelection from overwriting the touched
        // letter in the overlay.
        isScroll = false;
        // 该字母首次出现的位置
        if (mLetterIndex.get(s) != null) {
            int position = mLetterIndex.get(s);
            mListView.setSelection(position);
            if(Pattern.compile("^[A-Za-z]+$").matcher(s).matches()){
                mLetterOverlay.setTextSize(40);
            }else {
                mLetterOverlay.setTextSize(20);
            }
            mLetterOverlay.setText(s);
            mLetterOverlay.setVisibility(View.VISIBLE);
            handler.removeCallbacks(mOverlayThread);
            // 延迟一秒后执行，让overlay为不可见
            handler.postDelayed(mOverlayThread, 1000);
        }
    }


    /**
     * 定位
     */
    private void startLocation() {
        new LocationUtil(this)
                .initLocationAndStart(true, 1000, false, null)
                .setAMapLocationChanged(new LocationUtil.AMapLocationChanged() {
                    @Override
                    public void aMapLocation(AMapLocation aMapLocation) {
                        // A null location leaves the globals and the header untouched.
                        if (aMapLocation != null) {
                            // The coordinates, city name and adcode are also stored in Global for
                            // use elsewhere.
                            Global.mCurrLat = aMapLocation.getLatitude();
                            Global.mCurrLng = aMapLocation.getLongitude();
                            Global.locationCity = aMapLocation.getCity();
                            Global.locationCityAdcode = aMapLocation.getAdCode();
                            //定位
                            Log.e("定位结果"," lat:"+ Global.mCurrLat+ "  lng;"+Global.mCurrLng+ "  城市："+aMapLocation.getCity());
                            // A trailing 市 is cut off, for example 杭州市 becomes 杭州; a name without
                            // that suffix is passed unchanged together with its adcode.
                            if (aMapLocation.getCity().endsWith("市")){
                                mCityListAdapter.setmCurrLocationCity(aMapLocation.getCity().substring(0,aMapLocation.getCity().length()-1),
                                        aMapLocation.getAdCode());
                            }else {
                                mCityListAdapter.setmCurrLocationCity(aMapLocation.getCity(),aMapLocation.getAdCode());
                            }


                        }
                    }
                });
    }




    /**
     * 搜索栏清空按钮点击处理
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.image_cities_choose_del:
                // Setting empty text also fires onTextChanged, which restores the hint and hides
                // the delete icon; the two visibility calls below repeat its list swap.
                mEditSearch.setText("");
                mRelativeAllCities.setVisibility(View.VISIBLE);
                mListViewSearch.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 搜索查询
     */
    public void searchCities(){

        // Rebuilds the result list on each keystroke with a linear scan over mCitiesData. A city
        // matches when its name or pinyin contains the text; contains is case-sensitive, so typed
        // letters must match the pinyin's case. The scan needs mCitiesData and mSearchAdapter,
        // which exist once setupView has run.
        mSearchList.clear();
        int size = mCitiesData.size();

        for(int i = 0; i < size; i++) {

            if (mCitiesData.get(i).getName().contains(mSearchContent) || mCitiesData.get(i).getPinyin().contains(mSearchContent)) {
                mSearchList.add(mCitiesData.get(i));
            }
        }

        mRelativeAllCities.setVisibility(View.GONE);
        mListViewSearch.setVisibility(View.VISIBLE);
        mSearchAdapter.setList(mSearchList);//设置适配器内容
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cities_choose;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mLetterOverlay);
    }

    /**
     * 解析省市区的异步任务
     */
    public class AddressInitTask extends AsyncTask<Void, Void, ArrayList<Province>> {

        private Activity activity;
        /**
         * Orders cities by the first character of their pinyin only, and returns 0 again when
         * those match. Collections.sort is stable, so cities sharing a first letter keep their
         * order from city.json. Each pinyin must be non-empty, because substring(0, 1) needs one
         * character.
         */
        Comparator comparator = new Comparator<ChooseCityBean>() {
            @Override
            public int compare(ChooseCityBean lhs, ChooseCityBean rhs) {
                String a = lhs.getPinyin().substring(0, 1);
                String b = rhs.getPinyin().substring(0, 1);
                int flag = a.compareTo(b);
                if (flag == 0) {
                    return a.compareTo(b);
                } else {
                    return flag;
                }
            }
        };
        public AddressInitTask(Activity activity) {

            this.activity = activity;
        }

        @Override
        protected ArrayList<Province> doInBackground(Void... params) {

            ArrayList<Province> data = new ArrayList<Province>();

            // Runs on a background thread: reads assets/city.json as UTF-8 and parses it with
            // fastjson into Province objects. Any exception is printed and the list gathered so
            // far is returned, possibly empty, in which case onPostExecute builds no cities.
            try {
                AssetManager assets = activity.getAssets();
                InputStream open = assets.open("city.json");
                String getdata = toString(open, "utf-8");
                data.addAll(JSON.parseArray(getdata, Province.class));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<Province> result) {
            super.onPostExecute(result);
            // Runs on the main thread and flattens every province's cities into beans of name,
            // area id and pinyin from PingYinUtil.getPingYin. It sorts them and stores them in
            // Global.mAllCitiesList so a later visit skips parsing, then appends them after the
            // two header rows before calling setupView.
            int provinceCount = result.size();
            mCitiesData = new ArrayList<>();
            for (int i = 0; i < provinceCount; i++) {
                int cityCount = result.get(i).getCities().size();

                for (int j = 0; j < cityCount; j++) {

                    ChooseCityBean cityBean = new ChooseCityBean(result.get(i).getCities().get(j).getAreaName(),
                            result.get(i).getCities().get(j).getAreaId(),
                            PingYinUtil.getPingYin(result.get(i).getCities().get(j).getAreaName()));

                    mCitiesData.add(cityBean);
                }
            }

            Collections.sort(mCitiesData, comparator);

            Global.mAllCitiesList = mCitiesData;
            mAllCities.addAll(mCitiesData);
            setupView();//显示
            // The dialog was shown in initCity just before this task started, so it exists here.
            myProgressDialog.dismiss();
        }


        /**
         * Joins the stream's lines, each followed by a newline, and closes both the reader and the
         * stream. An IOException is ignored and the text read before it is returned.
         */
        public String toString(InputStream is, String charsetName) {
            StringBuffer sb = new StringBuffer();
            try {

                BufferedReader reader = new BufferedReader(new InputStreamReader(is, charsetName));

                String line = null;

                while ((line = reader.readLine()) != null) {

                    sb.append(line);
                    sb.append("\n");
                }
                reader.close();
                is.close();
            } catch (IOException e) {
            }
            return sb.toString();
        }
    }



    private void getConfigureInfo() {
        // Requests the configuration with an empty parameter map and a loading indicator, then
        // stores its requires_label, unit and city lists in Global.
        HashMap<String, String> params = new HashMap<>();
        MyBasePresenter.getInstance(this).progressShow(true, getResources().getString(R.string.loading))
                .addRequestParams(params)
                .getConfigureInfo(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean baseDataBean) {
                        Global.mConfigureInfoMap = (Map<String, Object>) baseDataBean.response;
                        Global.mPropositionCategoryList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("requires_label");
                        Global.mSkillDanWeiList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("unit");
                        Global.mPropositionCategoryList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("requires_label");
                        Global.mHotCitiesList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("city");

                        initHotCity();
                        // The list may not be set up yet while city.json is still parsed; it then
                        // shows the hot cities when setupView builds it.
                        if (mCityListAdapter != null) mCityListAdapter.notifyDataSetChanged();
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
