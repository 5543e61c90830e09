/*
 * Builds a seven-column grid with one image cell per entry of FaceConversionUtil.FACES, in the
 * map's insertion order, and puts the delete key in the last cell. Every cell sends its clicks to
 * onClick. Face cells carry their code as the view tag, and the delete key is told apart by
 * reference to mDeleteKey. Clicks do nothing until setEditText binds a field. openOrCloseFace and
 * viewIsVisible only set and read the view's own visibility.
 */
package com.dalnoren.daling.emoji;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.daling.data.Global;

/**
 * The face panel under a text field: a grid of the faces of FaceConversionUtil and a delete key.
 * A face inserts its code at the field's cursor; the delete key removes the face code or the
 * character before the cursor. The panel starts closed.
 */
public class EmojiView extends GridLayout implements View.OnClickListener {

    private EditText mEditText;
    private boolean isShowImage;
    private View mDeleteKey;

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The table holds twelve faces, so with the delete key there are 13 cells: a full row of
        // seven and a second row of six.
        setColumnCount(7);
        setVisibility(GONE);
        int cell = Global.dipTopx(context, 44);
        int padding = Global.dipTopx(context, 10);
        FaceConversionUtil util = FaceConversionUtil.getInstace();
        for (String code : FaceConversionUtil.FACES.keySet()) {
            ImageView face = new ImageView(context);
            face.setImageDrawable(util.getFaceDrawable(context, code));
            face.setPadding(padding, padding, padding, padding);
            // onClick reads this tag back with a cast to String, so the tag must stay the face
            // code.
            face.setTag(code);
            face.setOnClickListener(this);
            addCell(face, cell);
        }
        TextView deleteKey = new TextView(context);
        deleteKey.setText("删除");
        deleteKey.setTextSize(14);
        deleteKey.setGravity(Gravity.CENTER);
        deleteKey.setOnClickListener(this);
        // Kept so that onClick can recognise the delete key by reference instead of by tag.
        mDeleteKey = deleteKey;
        addCell(deleteKey, cell);
    }

    private void addCell(View view, int size) {
        LayoutParams params = new LayoutParams();
        params.width = size;
        params.height = size;
        addView(view, params);
    }

    /**
     * Binds the field the faces go into; with showImage the inserted code is shown as its image at
     * once.
     */
    public void setEditText(EditText editText, boolean showImage) {
        mEditText = editText;
        isShowImage = showImage;
    }

    public void openOrCloseFace(boolean isOpen) {
        setVisibility(isOpen ? VISIBLE : GONE);
    }

    public boolean viewIsVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (mEditText == null) {
            return;
        }
        Editable text = mEditText.getText();
        // The selection getters give -1 when the field has no cursor, so both ends are clamped to
        // 0 before they are used as indices.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        if (v == mDeleteKey) {
            if (start != end) {
                // The selection can run backwards, with start greater than end, so the range is
                // normalised with min and max.
                text.delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                String before = text.subSequence(0, start).toString();
                int open = before.lastIndexOf('[');
                // For "hi[微笑]" with the cursor at the end, the last '[' is at index 2 and "[微笑]"
                // is a known code, so characters 2 to 6 go. A lone "]" or an unknown "[abc]" fails
                // this test and loses only its last character.
                if (before.endsWith("]") && open >= 0 && FaceConversionUtil.FACES.containsKey(before.substring(open))) {
                    text.delete(open, start);
                } else {
                    text.delete(start - 1, start);
                }
            }
            return;
        }
        String code = (String) v.getTag();
        // With showImage set, the code gets an ImageSpan over it. Otherwise the plain code text is
        // inserted.
        CharSequence face = isShowImage ? FaceConversionUtil.getInstace().getExpressionString(getContext(), code) : code;
        // When the selection is empty this inserts at the cursor; otherwise the face replaces the
        // selected text.
        text.replace(Math.min(start, end), Math.max(start, end), face);
    }
}
