/*
 * Shows controller zones ("lights") as a single-column list of cards with a picture, name, type,
 * power state, timer icon and an optional delete badge. setData sorts the given list in place,
 * checks whether stored pictures can be read, and leaves delete mode. setDel toggles delete mode
 * by copying the isDel flag onto every Light's edit flag. Row clicks flip power through CmdTask,
 * open EditLightActivity, pass the index to an OnClickItemListener, or open a confirm dialog. If
 * the user confirms, delListener deletes the zone's picture file, removes the list entry and sends
 * a zone-delete command. List positions are used directly as indexes into mList.
 */
package com.soldanix.relay.view;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.soldanix.photolibrary.utils.ScreenUtils;
import com.soldanix.relay.EditLightActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightComparator;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.util.UtilImge;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight2;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerView;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerViewAdapter;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Picture width and height are computed once, in the constructor, from the screen width.
 */
public class LightsRecyclerView extends BaseAutoRecyclerView {
    private static final String TAG="LightsRecyclerView";
    private int mHeight =0;
    private int mWidth = 0;
    private LightsAdapter mAdapter;
    private List<Light> mList;
    private OnClickItemListener mOnClickItemListener;
    private LightComparator lightComparator = new LightComparator();
    /**
     * Delete mode flag; reSetEdit copies it onto each Light, and onBindViewHolder reads the
     * per-light copy to show the delete badge.
     */
    private boolean isDel = false;
    /**
     * Recomputed on every setData call; when false, every row uses the bundled picture instead of
     * the stored file.
     */
    private boolean isReadExternalStorage=true;
    /**
     * The constructor's context, which must be an Activity because the delete dialog casts it to
     * get a fragment manager.
     */
    private Context mContext;

    /**
     * The adapter is created in init, so the footer takes effect once construction has finished.
     */
    public void setFooterView(View footerView) {
        if(mAdapter!=null){
            mAdapter.setFooterView(footerView);
        }
    }

    public LightsRecyclerView(Context context) {
        this(context,null);
    }

    public LightsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * init runs before the size maths so the adapter exists first. For example, a 1080 px screen
     * with 30 px padding gives 1080 - 60 = 1020, then mWidth 510 and mHeight 340.
     */
    public LightsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
        int width = (int) (ScreenUtils.getScreenWidth(mContext)-mContext.getResources().getDimension(R.dimen.recycler_padding)*2);
        mWidth = (int) (width/2f);
        mHeight = getH(mWidth);
    }
    private void init(){
        // One column with a one-unit grid divider between cards.
        setLayoutManager(new GridLayoutManager(mContext,1));
        mContext.getResources().getDimension(R.dimen.span_w);
        addItemDecoration(new DividerGridItemDecoration(mContext,1));
        mAdapter = new LightsAdapter();
        setAdapter(mAdapter);
    }
    /**
     * Toggles delete mode and redraws every row, so every badge appears or disappears at once.
     */
    public void setDel(){
        isDel = !isDel;
        reSetEdit();
        mAdapter.notifyDataSetChanged();
    }
    public void setData(List<Light> clist ){

        // From Android 9 (P) onwards, storage is treated as readable without a check; on older
        // versions, the READ_EXTERNAL_STORAGE grant decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isReadExternalStorage =true ;
        } else {
            int permissionStatus = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionStatus == PackageManager.PERMISSION_DENIED) {
                isReadExternalStorage = false ;
            }else{
                isReadExternalStorage =true ;
            }
        }

        if(mAdapter==null){
            mAdapter = new LightsAdapter();
            setAdapter(mAdapter);
        }

        if(clist!=null){
            // Collections.sort reorders the caller's list in place, so the caller sees the
            // LightComparator order as well.
            Collections.sort(clist,lightComparator );
        }
        mList = clist;
        // New data always leaves delete mode, and reSetEdit clears each light's edit flag.
        isDel = false;
        reSetEdit();
        if(mAdapter!=null) mAdapter.notifyDataSetChanged();
        // Logs -1 when the list is null, to tell it apart from an empty list.
        Log.e(TAG,"灯光数量"+ ((mList!=null)?mList.size():-1));
        mAdapter.onSwiped(0);
    }
    /**
     * Writes the current isDel value onto every light; it does nothing when the list is null.
     */
    private void reSetEdit(){
        if(mList!=null){
            for(Light light :mList){
                light.setEdit(isDel);
            }
        }
    }
    private int getEditIndex(){
        if(mList!=null){
            for(int i=0;i<mList.size();i++) {
                Light l = mList.get(i);
                if(l.isEdit()){
                    l.setEdit(false);
                    return i;
                }
            }
        }
        return -1;
    }
    class LightsAdapter extends BaseAutoRecyclerViewAdapter{
        @Override
        public BaseAutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The base adapter returns a holder for its own row types; null means a regular light
            // card has to be inflated here.
            BaseAutoViewHolder baseAutoViewHolder = super.onCreateViewHolder(parent, viewType);
            if(baseAutoViewHolder == null){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_lights, parent, false);
                baseAutoViewHolder = new ViewHolder(view);
            }
            return baseAutoViewHolder;
        }

        @Override
        public void onBindViewHolder(BaseAutoViewHolder holder, int position) {
            // Only TYPE_ITEM rows are backed by mList, with position used directly as the list
            // index. Other types are bound by the base adapter below.
            if (getItemViewType(position) == TYPE_ITEM) {
                ViewHolder myViewHolder = (ViewHolder) holder;
                Light light = mList.get(position);

                String imgMacName = ApplicationUtil.getImgMacName();

                // The picture path is built from the zone id plus the ApplicationUtil image MAC
                // name, for example zone 2 maps to DOCUMENT_IMAGE + "2" + macName + ".png".
                String url = "file://" + Constant.DOCUMENT_IMAGE + light.getZoneId()+imgMacName+".png";
                Log.e(TAG,"pic:"+url);
                // Falls back to a bundled picture when the file is absent or storage is
                // unreadable. The com.soldanix.polaris package uses its own bundled picture.
                if (UtilImge.isExists(url) && isReadExternalStorage) {
                    // Disk caching is off, and the cache key includes Constant.signature, so a new
                    // signature value makes Glide load the file again.
                    Glide.with(mContext)
                            .load(url)
                            .signature(new StringSignature(""+ Constant.signature))
                            .diskCacheStrategy( DiskCacheStrategy.NONE ).into(myViewHolder.img);
                }else{
                    if("com.soldanix.polaris".equals(mContext.getPackageName()))
                        Glide.with(mContext)
                                .load(R.mipmap.light_bg_polaris)
                                .into(myViewHolder.img);
                    else
                        Glide.with(mContext)
                                .load(R.mipmap.light_bg2)
                                .into(myViewHolder.img);

                }
                // The picture and the translucent overlay on top of it both get the same mWidth by
                // mHeight size.
                ViewGroup.LayoutParams lp = myViewHolder.img.getLayoutParams();
                lp.width = mWidth;
                lp.height = mHeight;
                myViewHolder.img.setLayoutParams(lp);
                ViewGroup.LayoutParams lp2 = myViewHolder.img.getLayoutParams();
                lp2.width = mWidth;
                lp2.height = mHeight;
                myViewHolder.translucent.setLayoutParams(lp2);
                // The delete badge follows the per-light edit flag set by reSetEdit, not isDel
                // directly.
                if(light.isEdit()){
                    myViewHolder.del.setVisibility(View.VISIBLE);
                }else{
                    myViewHolder.del.setVisibility(View.GONE);
                }
                String name = light.getName();
                // An empty or null name is shown as "Zone <id>", for example "Zone 4".
                if(name==null || name.length()<=0){
                    name ="Zone "+light.getZoneId();
                }
                Log.e(TAG,name);
                myViewHolder.textView.setText(name);
                // The translucent overlay is hidden while the light is on and shown while it is
                // off; the ON/OFF button colour is the same in both states.
                if(light.isOn()){
                    myViewHolder.onOffText.setText("ON");
                    myViewHolder.onOff.setBackgroundColor(getResources().getColor(R.color.blue_select));
                    myViewHolder.translucent.setVisibility(View.GONE);
                    myViewHolder.onImg.setBackground(mContext.getDrawable(R.mipmap.power_icon_on));
                }else{
                    myViewHolder.onOffText.setText("OFF");
                    myViewHolder.onOff.setBackgroundColor(getResources().getColor(R.color.blue_select));
                    myViewHolder.translucent.setVisibility(View.VISIBLE);
                    myViewHolder.onImg.setBackground(mContext.getDrawable(R.mipmap.power_icon_off));
                }
                myViewHolder.typeTextView.setText(light.getType().toString());
                // Whether the timer icon shows is a global ApplicationUtil setting, the same for
                // every row.
                if(ApplicationUtil.isShowTimer()) {
                    myViewHolder.imgTimer.setVisibility(View.VISIBLE);
                }else{
                    myViewHolder.imgTimer.setVisibility(View.GONE);
                }
            } else {
                getItemViewType(position);
            }

            // The base adapter's binding runs for every row type, after the light-specific work.
            super.onBindViewHolder(holder, position);
        }

        // Item count includes the optional header and footer views
        @Override
        public int getItemCount() {
            // For example, 5 lights with only a footer gives 6 rows, and with both a header and a
            // footer gives 7. With no lights, only the footer counts: 1 if it exists, otherwise 0.
            if(mList!=null && mList.size()!=0){
                if(mHeaderView==null && mFooterView==null){
                    return mList.size();
                }
                if((mHeaderView==null && mFooterView!=null) || (mHeaderView!=null && mFooterView==null)){
                    return mList.size()+1;
                }
                return mList.size()+2;
            }
            if(mFooterView!=null){
                return 1;
            }
            return 0;
        }

        class ViewHolder extends BaseAutoViewHolder implements View.OnClickListener,View.OnLongClickListener{
            private ImageView img;
            private View onOff;
            private View del;
            private TextView onOffText;
            private ImageView translucent;
            private TextView textView;
            private TextView typeTextView;
            private ImageView imgTimer;
            private ImageView onImg;
            private View menuView;

            public ViewHolder(View v) {
                super(v);
                onOff = v.findViewById(R.id.recycler_lights_on);
                onOffText = (TextView) v.findViewById(R.id.recycler_lights_on_text);
                onOff.setOnClickListener(this);
                textView = (TextView) v.findViewById(R.id.recycler_lights_text);
                textView.setOnClickListener(this);
                del = v.findViewById(R.id.recycler_lights_del);
                img = (ImageView)v.findViewById(R.id.recycler_lights_img);
                img.setOnClickListener(this);
                translucent = (ImageView)v.findViewById(R.id.recycler_lights_img_translucent);
                translucent.setOnClickListener(this);
                del.setOnClickListener(this);
                typeTextView = (TextView)v.findViewById(R.id.recycler_lights_type_text);
                onImg= (ImageView) v.findViewById(R.id.recycler_lights_on_img);
                menuView = v.findViewById(R.id.recycler_lights_menu);
                menuView.setOnClickListener(this);
                imgTimer = (ImageView)v.findViewById(R.id.recycler_lights_timer);
            }

            @Override
            public void onClick(View v) {
                // The layout position is used directly as the mList index.
                int index = getLayoutPosition();
                Light light = mList.get(index);
                // While a swipe menu is open, a tap anywhere but the menu only closes it and does
                // nothing else.
                if(isMenuOpen()) {
                    if(v.getId()==menuView.getId()){

                    }else{
                        closeOpenMenu();
                        return;
                    }
                }
                // Deleting goes through a confirm dialog that carries the index; the removal
                // itself happens in delListener.
                if(v.getId()==del.getId()){
                    DialogFragmentLeftRight2 dialogFragment = new DialogFragmentLeftRight2();
                    dialogFragment.setPosition(index);
                    dialogFragment.show(((Activity)mContext).getFragmentManager(), TAG, delListener,getResources().getString(R.string.del_light));
                    return;
                }else if(v.getId()==menuView.getId()){
                    Intent intent = new Intent(mContext, EditLightActivity.class);
                    intent.putExtra(EditLightActivity.PUT_EXTRA_KEY_LIGHT,index);
                    mContext.startActivity(intent);
                    closeOpenMenu();
                }
                // In delete mode, any other tap only leaves delete mode and does not act on the
                // row.
                if(isDel){
                    isDel = false;
                    reSetEdit();
                    mAdapter.notifyDataSetChanged();
                }else{
                    if(v.getId()==textView.getId()){

                    }else if(v.getId()==onOff.getId()){
                        // The state is flipped locally first, then the command is sent to this
                        // light's own controller, and the row is redrawn.
                        boolean on = !light.isOn();
                        light.setOn(on);
                        SkyDanceController controller = light.getController();
                        CmdTask.getInstance().setSingleSwitchStatus(controller, on);
                        mAdapter.notifyItemChanged(index);
                    }else if(v.getId()==img.getId()){
                        // Tapping the picture of an ON_OFF light toggles it the same way as the
                        // power button; for other types, the tap goes to the listener.
                        if(light.getType().equals(LightEnum.ON_OFF)){
                            boolean on = !light.isOn();
                            light.setOn(on);
                            SkyDanceController controller = light.getController();
                            CmdTask.getInstance().setSingleSwitchStatus(controller,on);
                            mAdapter.notifyItemChanged(index);
                        }else{
                            if(mOnClickItemListener!=null) mOnClickItemListener.onClickItem(index);
                        }
                    }
                }
            }

            @Override
            public boolean onLongClick(View v) {
                return true;

            }
        }
    }

    /**
     * The host receives item taps by index, and onClickDel runs after a row has been removed.
     */
    public interface OnClickItemListener{
        public void onClickItem(int index);
        public void onClickDel(int index);
    }
    public void setOnClickItemListener(OnClickItemListener onClickItemListener){
        mOnClickItemListener = onClickItemListener;
    }

    /**
     * Height is two thirds of the width using integer division, for example 510 gives 340 and 500
     * gives 333.
     */
    private int getH(int width) {
        return width*2/3;
    }
    /**
     * Left is the confirm button: it deletes the picture, the list entry and the zone on the
     * controller, in that order.
     */
    private DialogFragmentLeftRight2.DialogFragmentLeftRightListener delListener=new DialogFragmentLeftRight2.DialogFragmentLeftRightListener() {
        @Override
        public void onClickLeft(DialogFragment dialog) {
            DialogFragmentLeftRight2 leftRight = (DialogFragmentLeftRight2) dialog;
            int index = leftRight.getPosition();
            // An error while deleting the file is only printed, so the zone is still removed from
            // the list and the controller.
            try {
                File file = new File(Constant.DOCUMENT_IMAGE +mList.get(index).getZoneId()+ApplicationUtil.getImgMacName()+".png");
                UtilImge.deleteFile(file);
            }catch (Exception e){
                e.printStackTrace();
            }
            mList.remove(index);
            // The controller is told which zone to drop by its list index, so the list and
            // controller orders must match.
            CmdTask.getInstance().setControllerZoneDel(index);
            mAdapter.notifyItemRemoved(index);
            dialog.dismiss();
            // The index passed on is the removed one, so later entries have already shifted down
            // by one.
            if(mOnClickItemListener!=null) mOnClickItemListener.onClickDel(index);
        }

        @Override
        public void onClickRight(DialogFragment dialog) {
            // Right cancels: it only closes the dialog and changes nothing.
            dialog.dismiss();
        }
    };

}
