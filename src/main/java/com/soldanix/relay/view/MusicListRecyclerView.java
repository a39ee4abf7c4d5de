/*
 * Shows a vertical list of music entries with a line divider, each row showing a name and a
 * selected or unselected icon. setData swaps in the list and redraws it. Tapping a row flips that
 * entry's isChoose flag and redraws only that row, so any number of entries can be selected at
 * once. getPositionForSection returns the first row whose sort letters start with a given
 * character, for jumping to that row.
 */
package com.soldanix.relay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.relay.model.Music;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerView;
import com.me.recyclerviewlibrary.recyclerview.DividerItemDecoration;

import java.util.List;

public class MusicListRecyclerView extends BaseAutoRecyclerView {
    private MusicAdapter mAdapter;
    private List<Music> mList;
    private DividerItemDecoration mDividerItemDecoration;

    public MusicListRecyclerView(Context context) {
        this(context,null);
    }

    public MusicListRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MusicListRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init(){
        // Rows are separated by the recycler_decoration_line drawable in the vertical direction.
        mDividerItemDecoration = new DividerItemDecoration(mContext,VERTICAL, R.drawable.recycler_decoration_line);
        addItemDecoration(mDividerItemDecoration);
        mAdapter = new MusicAdapter();
        setAdapter(mAdapter);
    }
    /**
     * Compares the upper-cased first letter of each entry's letters with the section's char code.
     * For example, section 'B' matches an entry whose letters are "bass"; it returns -1 when
     * nothing matches.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            Music music = mList.get(i);
            String sortStr = music.getLetters().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
    /**
     * The list is kept by reference, so toggling selection changes the caller's Music objects.
     */
    public void setData(List<Music> list){
        mList = list;
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }
    class MusicAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_music_list, viewGroup, false);
            // The row's context is stored in the inherited mContext.
            mContext = viewGroup.getContext();
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            Music music = mList.get(i);
            if(music.getName()!=null){
                viewHolder.textView.setText(music.getName());
            }
            // The icon shows the isChoose flag that onClick toggles.
            if(music.isChoose()){
                viewHolder.selected.setBackground(getResources().getDrawable(R.mipmap.icon_selected,null));
            }else{
                viewHolder.selected.setBackground(getResources().getDrawable(R.mipmap.icon_unselected,null));
            }
        }

        @Override
        public int getItemCount() {
            return mList!=null ?mList.size():0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView textView;
        private ImageView selected;

        public ViewHolder(View v) {
            super(v);
            textView = (TextView)v.findViewById(R.id.recycler_music_list_name);
            selected = (ImageView)v.findViewById(R.id.recycler_music_list_selected);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the tapped entry changes; other selections are left as they are.
            int index = getLayoutPosition();
            Music music = mList.get(index);
            if(music.isChoose()){
                music.setChoose(false);
            }else{
                music.setChoose(true);
            }
            mAdapter.notifyItemChanged(index);
        }
    }
}
