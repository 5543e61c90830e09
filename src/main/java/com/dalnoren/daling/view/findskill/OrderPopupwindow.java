/*
 * Builds a single-choice popup list with one text row per map in textList, each row showing that
 * map's "title" value. The row whose index equals defaultSelect is drawn in yellow with a check
 * icon on its right. Tapping a row reads the row's index from its view tag, reports it through
 * textSelected to the registered listener, then dismisses the popup. The rows are created once in
 * the constructor, so the highlighted row does not change while the window is open.
 */
package com.dalnoren.daling.view.findskill;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;

import java.util.ArrayList;
import java.util.Map;

public class OrderPopupwindow extends PopupWindow {

	private Context mContext;

	OnTextSeclectedListener onTextSeclectedListener;

	public OrderPopupwindow(Context context, int w, int h,ArrayList<Map<String,String>> textList,int defaultSelect) {

		mContext = context;
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_order, null);
		LinearLayout rowContainer = (LinearLayout) view.findViewById(R.id.linear_ddddd);
		
		// Vertical padding is computed once; horizontal padding is recomputed each pass but yields
		// the same value.
		int vSpace = Global.dipTopx(context,12);
		for(int i=0;i<textList.size();i++){
			
			TextView textView = new TextView(context);
			textView.setBackground(ContextCompat.getDrawable(context,R.drawable.selector_txt_grey_bg));
			int hSpace = Global.dipTopx(context,15);
			textView.setPadding(hSpace,vSpace,hSpace,vSpace);
			// A map without a "title" key gives null, which TextView shows as empty text.
			textView.setText(textList.get(i).get("title"));
			textView.setTextSize(14);
			// A defaultSelect outside 0 to size-1, such as -1, leaves every row unhighlighted.
			if(defaultSelect == i){
				textView.setTextColor(context.getResources().getColor(R.color.yellow_1));
				Drawable right = ContextCompat.getDrawable(context,R.mipmap.pic_duihao_yellow_icon);
				// setCompoundDrawables uses the drawable's current bounds, so without setBounds
				// the check icon would have zero size and not appear.
				right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
				textView.setCompoundDrawables(null, null, right, null);
			}else{
				textView.setTextColor(context.getResources().getColor(R.color.text_color_1));
			}
			// The row index is boxed into the tag and unboxed in the click handler, so the
			// reported position matches the index in textList.
			textView.setTag(i);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A 0.5dp top margin leaves a thin gap above each row.
			params.setMargins(0,Global.dipTopx(context,0.5f),0,0);
			textView.setLayoutParams(params);
			
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (int) v.getTag();
					textSelected(position);
					// The listener runs before the popup closes.
					dismiss();
				}
			});
			
			rowContainer.addView(textView);
		}

		
		this.setContentView(view);
		this.setWidth(w);
		if (h == 0) {
			this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			this.setHeight(h);
		}

		this.setFocusable(true);

		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public interface OnTextSeclectedListener {
		public void textSelected(int position);
	}

	public void setOnTextSeclectedListener(OnTextSeclectedListener listener){
		onTextSeclectedListener = listener;
	}

	public void textSelected(int position){
		if(onTextSeclectedListener != null){
			onTextSeclectedListener.textSelected(position);
		}
	}
}
