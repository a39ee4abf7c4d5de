/*
 * Shows a two-column grid of scene names that the user can edit in place. setData swaps in the
 * list of scenes and redraws the grid. Binding fills each row's text field with the stored name or
 * a numbered default, tags the field with the row's position, and picks a picture for positions 1
 * to 8. When a field loses focus, its listener uses that tag to find the scene, stores the typed
 * name, sends it to the current controller through CmdTask and saves all scenes through
 * ApplicationUtil.
 */
package com.soldanix.relay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerView;

import java.util.List;

/**
 * Editable scene-name grid; it uses the inherited mContext, which the adapter sets when it creates
 * rows.
 */
public class EditSceneNameRecyclerView extends BaseAutoRecyclerView {
    private static final String TAG= "EditSceneNameRecycler";
    private NameAdapter mAdapter;
    /**
     * Held by reference, not copied, so a name edit changes the caller's LightScene objects
     * directly.
     */
    private List<LightScene>  mLightScenes;
    /**
     * Set on each focus loss from the global controller list; if that list is empty or null, the
     * value from the last edit is kept.
     */
    private SkyDanceController mController;

    public EditSceneNameRecyclerView(Context context) {
        this(context,null);
    }

    public EditSceneNameRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public EditSceneNameRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Two columns, so scenes fill left to right and then wrap to the next row.
        setLayoutManager(new GridLayoutManager(mContext,2));
        mAdapter = new NameAdapter();
        setAdapter(mAdapter);
    }

    /**
     * A null list gives an empty grid, because getItemCount returns 0 for null.
     */
    public void setData(List<LightScene>  list){
        mLightScenes = list;
        mAdapter.notifyDataSetChanged();
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView img;
        private View tvNameLL;
        private EditText tvName;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            img = (ImageView)v.findViewById(R.id.scene_img);
            tvNameLL = v.findViewById(R.id.recycler_edit_name_ll);
            tvName = (EditText) v.findViewById(R.id.recycler_edit_name);
            // Field initializers run before the rest of the constructor body, so this listener
            // field is already assigned here.
            tvName.setOnFocusChangeListener(nameOnFocusChangeListener);
        }

        // When the name field loses focus, the edited name is stored and sent to the controller
        private View.OnFocusChangeListener nameOnFocusChangeListener=new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus only recolours the row; the name is stored and sent only when
                // focus is lost.
                if(b) {
                    tvNameLL.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    tvName.setTextColor(mContext.getResources().getColor(R.color.black));
                }else{

                    tvNameLL.setBackgroundColor(mContext.getResources().getColor(R.color.light_bg));
                    tvName.setTextColor(mContext.getResources().getColor(R.color.white));
                    Log.e(TAG,"name:"+tvName.getText().toString());
                    // The tag is the list index written in onBindViewHolder, so it stays valid
                    // only while the list is not reordered after binding.
                    int index = (Integer) tvName.getTag();
                    LightScene scene = mLightScenes.get(index);
                    scene.setName(tvName.getText().toString());
                    // The controller is chosen by the global controllersIndex, so it must be a
                    // valid index into controllersList.
                    if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0) {
                        mController = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
                    }
                    // Scene numbers sent to the controller are 1-based: the item at index 0 is
                    // sent as scene 1.
                    CmdTask.getInstance().setSceneName(mController, index+1, scene.getName());
                    ApplicationUtil.saveScene();
                }
            }
        };
        @Override
        public void onClick(View v) {
            getLayoutPosition();
        }
    }



    class NameAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_edit_scene_name, viewGroup, false);
            // Rows are created before any focus event fires, so mContext is set by the time the
            // listener reads colours through it.
            mContext = viewGroup.getContext();
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            LightScene scene = mLightScenes.get(i);
            // A null name is shown as a numbered default, for example "Scene 3" at position 2; the
            // model keeps null until the field loses focus.
            if(scene.getName()!=null){
                viewHolder.tvName.setText(scene.getName());
            }else{
                viewHolder.tvName.setText("Scene "+(i+1));
            }
            viewHolder.tvName.setTag(i);
            // Only positions 1 to 8 have a picture; a row past the eighth gets no new background
            // here.
            switch (i+1){
                case 1:
                    viewHolder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_1_normal));
                    break;
                case 2:
                    viewHolder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_2_normal));
                    break;
                case 3:
                    viewHolder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_3_normal));
                    break;
                case 4:
                    viewHolder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_4_normal));
                    break;
                case 5:
                    viewHolder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_5_normal));
                    break;
                case 6:
                    viewHolder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_6_normal));
                    break;
                case 7:
                    viewHolder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_7_normal));
                    break;
                case 8:
                    viewHolder.img.setBackground(mContext.getDrawable(R.mipmap.scnene_8_normal));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so the grid can be shown before setData is called.
            return mLightScenes!=null ?mLightScenes.size():0;
        }
    }
}
