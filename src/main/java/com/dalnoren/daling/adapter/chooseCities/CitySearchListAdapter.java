/*
 * Shows city search results as a flat list of names with no section letters, and passes a tapped
 * city's name and area id to the listener set through setOnCitySelectedListener. The list starts
 * empty, so getCount returns 0 until setList replaces it as a whole and asks the attached view to
 * redraw.
 */
package com.dalnoren.daling.adapter.chooseCities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.bean.ChooseCityBean;

import java.util.ArrayList;
import java.util.List;

public class CitySearchListAdapter extends BaseAdapter {
    private Context context;
    private List<ChooseCityBean> mAllCities = new ArrayList<>();
    private LayoutInflater mInflater;

    public CitySearchListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
    }

    public void setList(List<ChooseCityBean> mAllCities) {
        this.mAllCities = mAllCities;
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.a_city_list_item, null);
            holder = new Holder();
            holder.letter = convertView.findViewById(R.id.tv_city_list_item_first_letter);
            holder.name = convertView.findViewById(R.id.tv_city_list_item_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.name.setText(mAllCities.get(position).getName());
        // The row layout is the one CityListAdapter uses, so its letter header is hidden on every
        // bind, including on recycled views.
        holder.letter.setVisibility(View.GONE);

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mAllCities is read at tap time, so the position indexes whichever list setList
                // last stored.
                onCitySelected(mAllCities.get(position).getName(), mAllCities.get(position).getAreaId());
            }
        });
        return convertView;
    }

    class Holder {
        TextView letter;
        TextView name;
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
     * Taps are dropped when no listener has been set.
     */
    public void onCitySelected(String cityName, String cityCode) {
        if (onCitySelectedListener != null) {
            onCitySelectedListener.selectedCity(cityName, cityCode);
        }
    }

}
