/*
 * Turns the keyboard's search action, or an enter key event, into one onSearchClick call carrying
 * the text shown at that moment.
 */
package com.soldanix.searchlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Search box: text changes reach the TextWatchers added to it, and the keyboard's search (or
 * enter) key reaches the OnSearchClickListener with the current text.
 */
public class SearchEditText extends EditText {
    private OnSearchClickListener mOnSearchClickListener;

    public interface OnSearchClickListener {
        void onSearchClick(View view, String text);
    }

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the default handling still runs; without a
                // listener nothing is consumed.
                if (mOnSearchClickListener == null || (actionId != EditorInfo.IME_ACTION_SEARCH
                        && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER))) {
                    return false;
                }
                // The text is read at the moment of the key press, not from an earlier change.
                mOnSearchClickListener.onSearchClick(v, getText().toString());
                return true;
            }
        });
    }

    public void setOnSearchClickListener(OnSearchClickListener onSearchClickListener) {
        mOnSearchClickListener = onSearchClickListener;
    }
}
