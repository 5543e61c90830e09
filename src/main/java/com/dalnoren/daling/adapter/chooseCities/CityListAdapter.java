/*
 * Backs a city picker list whose row 0 shows the located city, row 1 a grid of hot cities, and
 * every later row one city from mAllCities, with a letter header where the initial changes. The
 * constructor runs setup, which fills the caller's mLetterIndex map with the first position of
 * each initial, so that a letter index can jump to it. Taps on all three kinds of row end in
 * onCitySelected, which passes the city's name and area id to the listener set through
 * setOnCitySelectedListener. setmCurrLocationCity fills in the located city once row 0 exists.
 */
package com.dalnoren.daling.adapter.chooseCities;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.bean.ChooseCityBean;
import com.dalnoren.daling.data.Global;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CityListAdapter extends BaseAdapter {
    private Context context;
    private List<ChooseCityBean> mAllCities;
    private List<ChooseCityBean> mHotCities;
    private Map<String, Integer> mLetterIndex;
    private LayoutInflater mInflater;
    private final int VIEW_TYPE = 3;
    private String[] firstLetterArray;
    private String mCurrLocationCity = "";
    private String mCurrLocationCityCode = "";
    private TextView mTxtCurrLocationCity;

    public CityListAdapter(Context context, List<ChooseCityBean> mAllCities, List<ChooseCityBean> mHotCities, Map<String, Integer> mLetterIndex) {
        this.context = context;
        this.mAllCities = mAllCities;
        this.mHotCities = mHotCities;
        this.mLetterIndex = mLetterIndex;
        mInflater = LayoutInflater.from(this.context);
        setup();
    }

    /**
     * Walks mAllCities once and records a position each time the initial from getAlpha differs
     * from the row before; for pinyins "anshan", "anyang", "baoding" the map gets A→0 and B→2. Row
     * 0 is always recorded, because its preTitle is a space, which getAlpha never returns. If a
     * letter comes back after a different one, put overwrites it with the later position.
     */
    private void setup() {
        firstLetterArray = new String[mAllCities.size()];
        for (int i = 0; i < mAllCities.size(); i++) {
            String title = getAlpha(mAllCities.get(i).getPinyin());
            String preTitle = " ";

            if ((i - 1) >= 0) {
                preTitle = getAlpha(mAllCities.get(i - 1).getPinyin());
            }

            String name;
            if (!preTitle.equals(title)) {
                name = getAlpha(mAllCities.get(i).getPinyin());
                mLetterIndex.put(name, i);
                firstLetterArray[i] = name;
            }
        }
    }



    @Override
    public int getCount() {
        return mAllCities.size();
    }

    @Override
    public Object getItem(int i) {
        return mAllCities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives type 0 (located city), 1 gives type 1 (hot cities), and every other
        // position gives 2, which keeps the result within the three types declared by
        // getViewTypeCount.
        return position >= 2 ? 2 : position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View mView;
        int viewType = getItemViewType(position);
        Holder holder;
        if (viewType == 0) {
            mView = mInflater.inflate(R.layout.a_city_curr_location_item, null);
            mTxtCurrLocationCity = mView.findViewById(R.id.tv_curr_location_item_currcity);
            mTxtCurrLocationCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty name means no located city has been stored yet, so a toast is shown
                    // and no selection is reported.
                    if (TextUtils.isEmpty(mCurrLocationCity)) {
                        Global.showToast("定位失败", context);
                    } else {
                        onCitySelected(mCurrLocationCity, mCurrLocationCityCode);
                    }
                }
            });

            if (!TextUtils.isEmpty(mCurrLocationCity)) {
                mTxtCurrLocationCity.setText(mCurrLocationCity);
            }
        } else if (viewType == 1) {
            mView = mInflater.inflate(R.layout.a_hot_cities_item, null);
            GridView mGvHotCitiesItem = mView.findViewById(R.id.gridview_hot_cities_item);
            mGvHotCitiesItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the grid cell index, which shadows the outer row position
                    // and indexes mHotCities.
                    onCitySelected(mHotCities.get(position).getName(), mHotCities.get(position).getAreaId());
                }
            });
            mGvHotCitiesItem.setAdapter(new HotCityAdapter(context, mHotCities));
        } else {
            // The list view recycles views by type, so any convertView reaching this branch
            // already has the city-row layout and its Holder tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.a_city_list_item, null);
                holder = new Holder();
                holder.letter = convertView.findViewById(R.id.tv_city_list_item_first_letter);
                holder.name = convertView.findViewById(R.id.tv_city_list_item_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Only rows at position 2 or higher reach here, so this check and the position - 1
            // check always pass.
            if (position >= 1) {
                holder.name.setText(mAllCities.get(position).getName());
                String currentStr = getAlpha(mAllCities.get(position).getPinyin());
                String previousStr = " ";

                if ((position - 1) >= 0) {
                    previousStr = getAlpha(mAllCities.get(position - 1).getPinyin());
                }

                // The header is shown only on the first row of each initial, matching the
                // positions setup stored; the else branch sets GONE so that a recycled row drops a
                // header it showed before.
                if (!previousStr.equals(currentStr)) {
                    holder.letter.setVisibility(View.VISIBLE);
                    holder.letter.setText(currentStr);
                } else {
                    holder.letter.setVisibility(View.GONE);
                }

                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCitySelected(mAllCities.get(position).getName(), mAllCities.get(position).getAreaId());
                    }
                });
            }
            mView = convertView;
        }
        return mView;
    }

    /**
     * Turns a pinyin into a section label: null or blank gives "#", a leading Latin letter gives
     * that letter in upper case ("  xi'an" gives "X"), and the exact strings "0" and "1" give the
     * labels for the location and hot sections. Only the first character after trimming is tested,
     * but the "0" and "1" checks compare the untrimmed string.
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else if (str.equals("0")) {
            return "定位";
        } else if (str.equals("1")) {
            return "热门";
        } else {
            return "#";
        }
    }

    class Holder {
        TextView letter;
        TextView name;
    }

    /**
     * Stores the name and code for the row 0 click handler and writes the name into the TextView
     * captured when row 0 was last drawn, so row 0 must have been drawn before this is called.
     */
    public void setmCurrLocationCity(String currLocationCity, String currLocationCityCode) {
        this.mCurrLocationCity = currLocationCity;
        mTxtCurrLocationCity.setText(this.mCurrLocationCity);
        this.mCurrLocationCityCode = currLocationCityCode;
    }


    /**
     * 选择城市的监听回调事件
     */
    public interface OnCitySelectedListener {
        void selectedCity(String cityName, String cityCode);
    }

    OnCitySelectedListener onCitySelectedListener;

    public void setOnCitySelectedListener(OnCitySelectedListener onCitySelectedListener) {
        this.onCitySelectedListener = onCitySelectedListener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void onCitySelected(String cityName, String cityCode) {
        if (onCitySelectedListener != null) {
            onCitySelectedListener.selectedCity(cityName, cityCode);
        }
    }

}
