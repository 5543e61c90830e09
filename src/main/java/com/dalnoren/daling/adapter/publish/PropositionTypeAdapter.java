/*
 * Lists proposition types by title; tapping one hands its title and id back to the calling
 * Activity as a result and closes that Activity. The adapter works only inside an Activity
 * context, because the click casts the context to Activity.
 */
package com.dalnoren.daling.adapter.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnoren.daling.R;

import java.util.ArrayList;
import java.util.Map;

public class PropositionTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Map<String, String>> mList = new ArrayList<>();

    public PropositionTypeAdapter(Context mContext) {
        this.context = mContext;
        this.inflater = LayoutInflater.from(context);
    }

    public void setList(ArrayList<Map<String, String>> list) {
        this.mList = list;
        notifyDataSetChanged();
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
        // Returns the position itself, not the row's map.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call.
        View view = inflater.inflate(R.layout.a_proposition_type_item, null);
        TextView mTxtTitle = view.findViewById(R.id.tv_proposition_type_item_title);
        mTxtTitle.setText(mList.get(position).get("title"));

        mTxtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("title", mList.get(position).get("title"));
                // The result uses code 1016 with the extras title and id; the Activity then
                // finishes, so control returns to whoever started it for a result.
                intent.putExtra("id", mList.get(position).get("id"));
                ((Activity) context).setResult(1016, intent);
                ((Activity) context).finish();
            }
        });

        return view;
    }
}
