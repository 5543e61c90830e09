/*
 * Shows the cells of a category grid. Each cell takes a map with "title", "thumb" and "id"
 * strings, shows the title and a Glide-loaded thumbnail, and a tap opens SkillCategoryListActivity
 * for that category. The constructor builds one square, horizontally centred LayoutParams that
 * getView applies to every thumbnail. Rows are reused through the ViewHold stored as the view's
 * tag.
 */
package com.dalnoren.daling.adapter.findskill;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.findskill.SkillCategoryListActivity;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryItemAdapter extends BaseAdapter {

    private List<Map<String, String>> mList = new ArrayList<>();
    private Context context;

    public CategoryItemAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.mList = list;
        // The side is a tenth of Global.screenWidth in integer division, so a width of 1080 gives
        // 108 by 108, and so does 1085.
        mThumb_lp = new RelativeLayout.LayoutParams(Global.screenWidth / 10, Global.screenWidth / 10);
        mThumb_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

    }

    @Override
    public int getCount() {
        return mList.size();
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
        // Final so that the click listener below keeps the map of this position.
        final Map dataMap = mList.get(i);
        ViewHold mHolder;
        // A row is inflated only when no view is offered for reuse; the holder kept as the tag
        // spares the findViewById lookups on later calls.
        if (view == null) {
            view = View.inflate(context, R.layout.a_category_item, null);
            mHolder = new ViewHold();
            mHolder.mTxtName = view.findViewById(R.id.tv_category_item_name);
            mHolder.mImageThumb = view.findViewById(R.id.image_category_item);
            mHolder.mLinearRoot = view.findViewById(R.id.linear_category_item_root);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHold) view.getTag();
        }

        // The same LayoutParams object is set on every thumbnail, so a change to it reaches them
        // all.
        mHolder.mImageThumb.setLayoutParams(mThumb_lp);
        mHolder.mTxtName.setText((String)dataMap.get("title"));

        // The placeholder shows until the image arrives; the "thumb" value is handed to Glide
        // without a cast.
        GlideApp.with(context)
                .load(dataMap.get("thumb"))
                .placeholder(R.mipmap.pic_default_icon)
                .into(mHolder.mImageThumb);

        // A new listener is set on every call, so a reused row opens the category it now shows and
        // not the one it showed before.
        mHolder.mLinearRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SkillCategoryListActivity.class);
                intent.putExtra("title", (String)dataMap.get("title"));
                intent.putExtra("categoryid", (String)dataMap.get("id"));
                context.startActivity(intent);
            }
        });
        return view;
    }

    private static class ViewHold{
        private TextView mTxtName;
        private ImageView mImageThumb;
        private LinearLayout mLinearRoot;

    }

    private RelativeLayout.LayoutParams mThumb_lp;
}
