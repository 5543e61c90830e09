/*
 * Lists skills as tappable rows with a single-choice check mark and keeps the chosen row's
 * "position" value for the caller. getView builds each row, hands its check mark to
 * Global.setAtPosition along with the list of marks, and sets a click that hides every mark in
 * that list before showing the tapped one. getCurrSelectedSkill then reads the stored value.
 */
package com.dalnoren.daling.adapter.proposition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;

import java.util.ArrayList;
import java.util.Map;

public class ChooseSkillAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> mList = new ArrayList<>();
	private ArrayList<ImageView> mAllCheckMarks = new ArrayList<>();
	/**
	 * Empty until the first tap; after that it holds the tapped row's "position" map value, not
	 * its list index.
	 */
	private String mCurrSkillId = "";

	public ChooseSkillAdapter(Context mContext, ArrayList<Map<String, String>> list) {
		this.context = mContext;
		this.inflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so each call passes a new check mark view to
		// setAtPosition for its position.
		View view = inflater.inflate(R.layout.a_choose_skill_item, null);
		TextView mTxtSkillName = view.findViewById(R.id.tv_choose_skill_item_name);
		final ImageView mImageChoosed = view.findViewById(R.id.image_choose_skill_item_choosed);
		Map<String, String> data = mList.get(position);
		String skillName = data.get("helpers_name");
		mTxtSkillName.setText(skillName);

		//记录所有的选中标记，后面遍历设为用户没有选定
		Global.setAtPosition(mAllCheckMarks, position, mImageChoosed);
		mTxtSkillName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//先清除之前的选择
				for (int i = 0; i < mAllCheckMarks.size(); i++) {
					mAllCheckMarks.get(i).setVisibility(View.GONE);
				}

				//设置选定项为用户选中
				mImageChoosed.setVisibility(View.VISIBLE);
				mCurrSkillId = mList.get(position).get("position");
			}
		});

		return view;
	}

	public String getCurrSelectedSkill() {
		return mCurrSkillId;
	}
}
