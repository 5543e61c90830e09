/*
 * Lists top-level categories as one text row per map, showing its "title". The row at selectItem
 * gets the yellow background and white text, and every other row gets the plain colours.
 * setSelectItem does not refresh the list, so notifyDataSetChanged must follow it for the change
 * to show.
 */
package com.dalnoren.daling.adapter.findskill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnoren.daling.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryOneAdapter extends BaseAdapter{

	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private Context context;
	/**
	 * Starts at 0, so the first row is highlighted until another is chosen.
	 */
	private int selectItem = 0;

	public CategoryOneAdapter(Context context, List<Map<String, Object>> list){
		this.mList = list;
		this.context = context;
	}

	public int getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder mHolder = null;
		if (view == null){
			mHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.a_category_one_item,null);
			mHolder.tv_name = view.findViewById(R.id.tv_catetory_one_item_title);
			view.setTag(mHolder);
		}else {
			mHolder = (ViewHolder)view.getTag();
		}

		// Both branches set the background and text colour, so a recycled row that was highlighted
		// loses it when it shows another position.
		if (i == selectItem){
			mHolder.tv_name.setBackgroundResource(R.color.yellow_1);
			mHolder.tv_name.setTextColor(context.getResources().getColor(R.color.white));
		}else {
			mHolder.tv_name.setBackgroundColor(context.getResources().getColor(R.color.text_color_11));
			mHolder.tv_name.setTextColor(context.getResources().getColor(R.color.text_color_1));
		}

		// Joining with "" turns any value into text; a missing title shows as "null".
		mHolder.tv_name.setText(mList.get(i).get("title")+"");
		return view;
	}

	static class ViewHolder {
		private TextView tv_name;
	}
}
