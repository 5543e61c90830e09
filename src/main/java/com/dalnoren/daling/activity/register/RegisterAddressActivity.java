/*
 * Loads provinces and their cities from the city.json asset on a background AsyncTask, then shows
 * them in one RecyclerView whose rows change from provinces to the chosen province's cities.
 * isCity records which level is on screen and decides what a tap does. The picked names and code
 * stay in fields until the toolbar's confirm view returns them.
 */
package com.dalnoren.daling.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.adapter.register.AddressItemChooseAdapter;
import com.dalnoren.daling.bean.address.City;
import com.dalnoren.daling.bean.address.Province;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.StatusBarUtil;
import com.dalnoren.daling.view.DividerListItemDecoration;
import com.dalnoren.daling.view.OptionOfToolBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Two-level city picker fed by assets/city.json. Tapping a province swaps the list for its cities,
 * and tapping a city reveals the confirm button. Confirm returns province, city and citycode with
 * result code 1001.
 */
public class RegisterAddressActivity extends BaseToolBarActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private AddressItemChooseAdapter mAdapter;
    private TextView mTxtComplete;
    /**
     * mProvince, mCity and mCityCode are the values returned on confirm; the code is the tapped
     * city's areaId.
     */
    private String mProvince = "";
    private String mCity = "";
    private String mCityCode = "";
    /**
     * Empty until AddressInitTask finishes; its order matches the rows given to the adapter, so a
     * row position indexes it directly.
     */
    private ArrayList<Province> mProvinceList = new ArrayList<Province>();
    /**
     * Starts false while provinces are shown; once set to true it never goes back, so later taps
     * only change the chosen city.
     */
    private boolean isCity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        initView();
    }

    @Override
    public void toolbarOption(OptionOfToolBar option) {
        option.title = getResources().getString(R.string.city_choose);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        mTxtComplete = new TextView(this);
        mTxtComplete.setLayoutParams(lp);
        mTxtComplete.setText(getString(R.string.confirm));
        mTxtComplete.setTextSize(14);
        int padding = Global.dipTopx(this, 10);
        mTxtComplete.setPadding(padding,padding,Global.dipTopx(this, 15),padding);
        mTxtComplete.setTextColor(getResources().getColor(R.color.text_color_1));
        mTxtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is returned until both a province and a city are set; citycode is not
                // checked.
                if (!TextUtils.isEmpty(mProvince) && !TextUtils.isEmpty(mCity)) {
                    Intent intent = new Intent();
                    intent.putExtra("province", mProvince);
                    intent.putExtra("city", mCity);
                    intent.putExtra("citycode", mCityCode);
                    // 1001 is the result code RegisterActivity checks for the hometown.
                    setResult(1001, intent);
                    finish();
                }
            }
        });
        option.rightView = mTxtComplete;
        super.toolbarOption(option);
        // Hidden after being handed to the base toolbar; it stays hidden until a city is tapped.
        mTxtComplete.setVisibility(View.GONE);
        setToolbarBg(R.color.colorPrimary);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_register_choose_address);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AddressItemChooseAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerListItemDecoration(this, DividerListItemDecoration.VERTICAL_LIST, R.drawable.recycleview_divider_3_bg));
        mAdapter.setOnItemClickListener(new AddressItemChooseAdapter.OnItemClick() {
            @Override
            public void onClick(int position, View itemView) {
                // The tag is read as a map with the same "title" and "citycode" keys as the lists
                // passed to setList.
                Map map = (Map) itemView.getTag();
                String name = (String) map.get("title");
                String cityCode = (String) map.get("citycode");
                if (isCity) {//城市级别
                    mCity = name;
                    mCityCode = cityCode;
                    mTxtComplete.setVisibility(View.VISIBLE);
                } else {//省级别
                    mToolbar.setTitle(name);
                    mProvince = name;
                    // For example, tapping row 2 lists the cities of mProvinceList.get(2), which
                    // holds because the rows were built from this list in the same order.
                    int size = mProvinceList.get(position).getCities().size();
                    ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < size; i++) {
                        Map<String, String> cityMap = new HashMap<>();
                        cityMap.put("title", mProvinceList.get(position).getCities().get(i).getAreaName());
                        cityMap.put("citycode", mProvinceList.get(position).getCities().get(i).getAreaId());
                        list.add(cityMap);
                    }
                    mAdapter.setList(list);
                    // From now on a tap is treated as a city choice.
                    isCity = true;
                }
            }
        });
        // Loading runs off the main thread, and the list stays empty until onPostExecute fills it.
        AddressInitTask task = new AddressInitTask(this);
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            default:
                break;
        }
        if (data == null) {
            return;
        }
        switch (resultCode) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_address_choose;
    }

    //----------------地市赋值任务----------//
    public class AddressInitTask extends AsyncTask<Void, Void, ArrayList<Province>> {
        private Activity activity;

        public AddressInitTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected ArrayList<Province> doInBackground(Void... params) {
            ArrayList<Province> data = new ArrayList<Province>();
            try {
                // Reads the whole asset as UTF-8 and parses it with fastjson as a JSON array of
                // Province.
                String jsonStr = toString(activity.getAssets().open("city.json"), "utf-8");
                data.addAll(JSON.parseArray(jsonStr, Province.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<Province> list) {
            super.onPostExecute(list);
            // onPostExecute runs on the main thread, so replacing the list and the adapter rows
            // here cannot race with the click handler.
            mProvinceList = list;
            //初始化页面显示
            int size = mProvinceList.size();
            ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
            for (int i = 0; i < size; i++) {
                Map<String, String> map = new HashMap<>();
                map.put("title", mProvinceList.get(i).getAreaName());
                map.put("citycode", mProvinceList.get(i).getAreaId());
                dataList.add(map);
            }
            mAdapter.setList(dataList);
        }

        /**
         * Joins the lines with "\n" after each one, since readLine drops line endings, so "a\r\nb"
         * becomes "a\nb\n"; on an IOException it returns what was read so far.
         */
        public String toString(InputStream inputStream, String encoding) {
            StringBuffer sb = new StringBuffer();
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, encoding));
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
                bufferedReader.close();
                inputStream.close();
            } catch (IOException e) {
            }
            return sb.toString();
        }
    }
}
