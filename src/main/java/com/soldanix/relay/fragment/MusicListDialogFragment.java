/*
 * Shows a full-screen, searchable list of songs from which the user ticks entries, and hands the
 * ticked ones back when the dialog closes. A caller passes the full list and the already chosen
 * songs through the four-argument show, and the view setup then gives each song an index letter
 * and a tick. The side bar letters, typing in the search box and list events from EventBus all
 * change what the recycler view shows, and each scroll hides the soft keyboard. On dismissal the
 * ticked songs in mMusics are gathered and passed to the registered OnDialogListener.
 */
package com.soldanix.relay.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.model.Music;
import com.soldanix.relay.util.UtilSearch;
import com.soldanix.relay.view.MusicListRecyclerView;
import com.soldanix.searchlibrary.SearchEditText;
import com.soldanix.sidebarlibrary.WaveSideBar;
import com.soldanix.util.PinyinUtils;
import com.soldanix.wifirelay.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicListDialogFragment extends DialogFragment {

    private static final String TAG = MusicListDialogFragment.class.getSimpleName();
    private Context mContext;
    private MusicListRecyclerView mView;
    private List<Music> mMusics;
    /**
     * Holds the songs passed in as already chosen until onDismiss replaces it with the songs
     * ticked at close.
     */
    private List<Music> mChooseMusics;
    private WaveSideBar mSideBar;
    private SearchEditText searchEditText;
    private OnDialogListener mOnDialogListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Light theme without a title bar, so the dialog fills the screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
        // Registered here and unregistered in onDestroy, so list events reach onMessageEvent only
        // while the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View v = inflater.inflate(R.layout.dialog_fragment_music_list, container);
        initView(inflater, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the keyboard 100 ms after the activity is created, once the view and mContext are
        // set.
        hideInputKeyBoardHandler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
    }

    /**
     * Call this rather than the two-argument show, because initView reads both lists when the view
     * is created.
     */
    public void show(FragmentManager fragmentManager, String tag, List<Music> musics, List<Music> chooseMusics) {
        mMusics = musics;
        mChooseMusics = chooseMusics;
        show(fragmentManager, tag);
    }

    private void initView(final LayoutInflater inflater, final View v) {
        TitleView titleView = v.findViewById(R.id.dialog_fragment_music_list_titleview);
        titleView.setOnLeftImageClickListener(onBackClickListener);
        searchEditText = v.findViewById(R.id.dialog_fragment_music_list_search);
        searchEditText.addTextChangedListener(textChangedListener);
        searchEditText.setOnSearchClickListener(onSearchClickListener);
        mSideBar = v.findViewById(R.id.dialog_fragment_music_list_sidebar);
        mSideBar.setOnTouchLetterChangeListener(onTouchLetterChangeListener);
        mView = v.findViewById(R.id.dialog_fragment_music_list_recycler);
        mView.addOnScrollListener(onScrollListener);
        // The side bar finds songs by their letters, and the chosen ones show ticked.
        mMusics = filledData(mMusics);
        mView.setData(mMusics);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(List<Music> musicDataList) {//用来接收更新歌曲列表的事件
        // Takes the list as given, without passing it through filledData, and skips the view if
        // onCreateView has not run yet.
        this.mMusics = musicDataList;
        if (mView != null) {
            mView.setData(musicDataList);
        }
    }

    /**
     * Sets each song's index letter and tick, then returns the same Music objects in a new list,
     * or null for a null input.
     */
    private List<Music> filledData(List<Music> musics) {
        if (musics == null) {
            return null;
        }
        List<Music> mSortList = new ArrayList<>();
        for (int i = 0; i < musics.size(); i++) {
            Music music = musics.get(i);
            //汉字转换成拼音
            String pinyin = PinyinUtils.getPingYin(music.getName());
            // Takes only the first character of the pinyin, upper-cased, for example "h" becomes
            // "H" and "3" stays "3", which the check below turns into "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                music.setLetters(sortString.toUpperCase());
            } else {
                music.setLetters("#");
            }
            // A song is ticked when its path equals the path of any chosen song.
            if (mChooseMusics != null) {
                for (Music m : mChooseMusics) {
                    if (m.getPath().equals(music.getPath())) {
                        music.setChoose(true);
                    }
                }
            }
            mSortList.add(music);
        }
        return mSortList;
    }

    private WaveSideBar.OnTouchLetterChangeListener onTouchLetterChangeListener = new WaveSideBar.OnTouchLetterChangeListener() {
        @Override
        public void onLetterChange(String letter) {
            //该字母首次出现的位置
            int position = mView.getPositionForSection(letter.charAt(0));
            // A negative position means no song has that letter, so the list stays where it is.
            if (position >= 0) {
                mView.moveToPosition(position);
            }
        }

    };
    /**
     * 当滑动列表时，隐藏虚拟键盘
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Every scroll state change queues another hide.
            hideInputKeyBoardHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    private TitleView.OnLeftImageClickListener onBackClickListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View view) {
            dismiss();
        }
    };

    private TextWatcher textChangedListener = new TextWatcher()
    {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            search(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
        }
    };

    private SearchEditText.OnSearchClickListener onSearchClickListener = new SearchEditText.OnSearchClickListener()
    {
        @Override
        public void onSearchClick(View view, String text)
        {
            search(text);
        }
    };

    private void search(String name)
    {
        // An empty query restores the full list, and any other text shows only the songs
        // UtilSearch returns for it from mMusics.
        if (name == null || name.length() <= 0) {
            mView.setData(mMusics);
        } else {
            List<Music> musics = UtilSearch.searchMusicDataList(name, mMusics);
            mView.setData(musics);
        }
    }

    /**
     * Each message, whatever its content, hides the soft keyboard.
     */
    Handler hideInputKeyBoardHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            hideInputKeyBoard();
        }
    };

    private void hideInputKeyBoard()
    {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks to hide the keyboard only while an input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mView.getApplicationWindowToken(), 0);
        }
    }

    public interface OnDialogListener {
        void onDismiss(List<Music> musics);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Rebuilt from the isChoose flags in mMusics, so the result follows the current ticks and
        // not the list passed to show.
        mChooseMusics = new ArrayList<>();
        if (mMusics != null) {
            for (Music m : mMusics) {
                if (m.isChoose()) {
                    mChooseMusics.add(m);
                }
            }
        }

        // The listener gets the chosen songs before the base dismissal runs.
        if (mOnDialogListener != null) {
            mOnDialogListener.onDismiss(mChooseMusics);
        }
        super.onDismiss(dialog);
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.mOnDialogListener = onDialogListener;
    }
}
