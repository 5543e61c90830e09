/*
 * Draws a single-choice list of complaint reasons, each a map with a "title" to show and an "id".
 * Tapping a title hides every check mark held in mAllCheckMarks, shows the tapped row's mark,
 * stores its id in mCurrComplainId and passes it to the listener. getCurrSelectedComplainId
 * returns that id later, or an empty string before any tap. setList replaces the data and triggers
 * a redraw.
 */
package com.dalnoren.daling.adapter.complain;

import android.content.Context;
import android.text.TextUtils;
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

public class ComplainListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Map<String, String>> mList = new ArrayList<>();
    private ArrayList<ImageView> mAllCheckMarks = new ArrayList<>();
    private String mCurrComplainId = "";
    private LayoutInflater inflater;

    public ComplainListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setList(ArrayList<Map<String, String>> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the reason map.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each drawn row has
        // its own check mark view.
        View mView = inflater.inflate(R.layout.a_complain_item, null);
        TextView mTvName = mView.findViewById(R.id.tv_complain_item_name);
        final ImageView mImageChoosed = mView.findViewById(R.id.image_complain_item_choosed);
        mTvName.setText(mList.get(position).get("title"));
        // The chosen reason keeps its check mark when its row is drawn again.
        mImageChoosed.setVisibility(TextUtils.equals(mCurrComplainId, mList.get(position).get("id")) ? View.VISIBLE : View.INVISIBLE);
        // The row's check mark is handed to Global.setAtPosition together with mAllCheckMarks and
        // the position; the click handler later hides every view in that list before showing the
        // tapped one.
        Global.setAtPosition(mAllCheckMarks, position, mImageChoosed);
        mTvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < mAllCheckMarks.size(); i++) {
                    mAllCheckMarks.get(i).setVisibility(View.INVISIBLE);
                }
                mImageChoosed.setVisibility(View.VISIBLE);
                // The id is stored before the listener runs, so the listener and
                // getCurrSelectedComplainId see the same value.
                mCurrComplainId = mList.get(position).get("id");
                complainReasonSelected(mCurrComplainId);
            }
        });
        return mView;
    }

    public String getCurrSelectedComplainId() {
        return mCurrComplainId;
    }

    /**
     * 选择投诉理由的监听回调事件
     */
    public interface OnComplainReasonSelectedListener {
        void complainSelected(String mCurrComplainId);
    }

    private OnComplainReasonSelectedListener onComplainReasonSelectedListener;

    public void setOnComplainReasonSelectedListener(OnComplainReasonSelectedListener onComplainReasonSelectedListener) {
        this.onComplainReasonSelectedListener = onComplainReasonSelectedListener;
    }

    public void complainReasonSelected(String mCurrComplainId) {
        if (onComplainReasonSelectedListener != null) {
            onComplainReasonSelectedListener.complainSelected(mCurrComplainId);
        }
    }
}
