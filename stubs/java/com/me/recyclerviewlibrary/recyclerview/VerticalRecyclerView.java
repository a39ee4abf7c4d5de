// Small replacement for the outside library com.me.recyclerviewlibrary.recyclerview.
package com.me.recyclerviewlibrary.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView laid out as a vertical list; keeps its Context for subclasses. */
public class VerticalRecyclerView extends RecyclerView {
    protected Context mContext;

    public VerticalRecyclerView(Context context) {
        this(context, null);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setLayoutManager(new LinearLayoutManager(context, VERTICAL, false));
    }
}
