package com.dalnoren.daling.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalnoren.daling.data.Global;

/**
 * One text field with a hint, used as the body of the input dialogs.
 */
public class EditTextItemView extends LinearLayout {

    private EditText mEditText;

    public EditTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = Global.dipTopx(context, 20);
        setPadding(padding, padding / 2, padding, 0);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHintText(String hint) {
        mEditText.setHint(hint);
    }

    public String getText() {
        return mEditText.getText().toString();
    }
}
