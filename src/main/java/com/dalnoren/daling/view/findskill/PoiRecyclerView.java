package com.dalnoren.daling.view.findskill;

import android.content.Context;
import android.util.AttributeSet;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * The result list that slides over the map in a PoiLayout (its sliding child). PoiLayout asks it
 * whether it is scrolled to its top before moving it.
 */
public class PoiRecyclerView extends XRecyclerView {

    public PoiRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
