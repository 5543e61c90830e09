/*
 * Builds a popup menu with one centred row per entry of Global.mSkillCategoryList, stacked in a
 * scroll view and sized to its content on a white background. Tapping a row opens
 * SkillCategoryListActivity for that entry's "title" and "id" and closes the menu. Every dismissal
 * resets the host window's alpha to 1, undoing any dimming a caller applied through
 * setWindowAlpha. The context must be an Activity, because setWindowAlpha casts it to one.
 */
package com.dalnoren.daling.view.findskill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnoren.daling.activity.findskill.SkillCategoryListActivity;
import com.dalnoren.daling.data.Global;

import java.util.Map;

/**
 * The skill map's filter menu: one row per skill category (Global.mSkillCategoryList); a row opens
 * that category's skill list. The window is brightened again when the menu closes.
 */
public class FilterFindPopupwindow extends PopupWindow {

    /**
     * Kept so that row taps and setWindowAlpha can reach the host Activity after construction.
     */
    private Context mContext;

    public FilterFindPopupwindow(Context context) {
        super(context);
        mContext = context;

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // A null category list gives an empty menu rather than failing.
        if (Global.mSkillCategoryList != null) {
            for (final Map<String, Object> category : Global.mSkillCategoryList) {
                TextView row = new TextView(context);
                // The "title" and "id" values must be Strings, or these casts throw
                // ClassCastException.
                row.setText((String) category.get("title"));
                row.setGravity(Gravity.CENTER);
                row.setTextSize(14);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, SkillCategoryListActivity.class);
                        intent.putExtra("title", (String) category.get("title"));
                        intent.putExtra("categoryid", (String) category.get("id"));
                        mContext.startActivity(intent);
                        // Dismissing here fires the dismiss listener, so the window's opacity is
                        // restored as the new screen opens.
                        dismiss();
                    }
                });
                // Every row is a fixed 110 by 40 dp, so long titles are not given extra room.
                list.addView(row, new LinearLayout.LayoutParams(Global.dipTopx(context, 110), Global.dipTopx(context, 40)));
            }
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);

        setContentView(scrollView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    public void setWindowAlpha(float alpha) {
        // Throws ClassCastException if the menu was built with a non-Activity context.
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }
}
