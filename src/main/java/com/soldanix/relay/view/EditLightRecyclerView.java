/*
 * Shows Light zones in a single-column list where each zone can be renamed, given a lamp type
 * through a bottom dialog, or switched into edit mode by a long press. The adapter reads the same
 * list passed to setData, and the click handlers, dialog listener and text watcher change those
 * Light objects in place, then forward the changes to CmdTask. Only one Light is meant to be in
 * edit mode at a time, so reSetEdit clears every flag before any single one is set. A Match
 * request registers a one-shot listener on the zone's controller. Its success result is posted
 * through uiHandler to refresh the zone's name.
 */
package com.soldanix.relay.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.soldanix.bean.base.Device;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.task.IndexDataUtil;
import com.soldanix.relay.util.UtilImge;
import com.soldanix.relay.view.dialog.DialogBottomType;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight;
import com.soldanix.skydance.bean.SkyDanceCmdContants;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.SkyDanceDeviceInfo;
import com.soldanix.skydance.bean.SkyDanceResponsedDataUtils;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 承载Light列表
 */
public class EditLightRecyclerView extends BaseAutoRecyclerView {
	private final static String TAG = "EditLightRecyclerView";
	private List<Light> mList;
	private OnClickItemListener mOnClickItemListener;

	private LightsAdapter mAdapter;
	private DialogBottomType mDialogBottom;
	private DialogFragmentLeftRight mDialogFragmentLeftRight;
	private DialogFragmentLeftRight mDialogFragmentLeftRightType;
	private int mHeight;
	/**
	 * Upper bound on the zone count, taken from ApplicationUtil.maxLight. Once the list reaches
	 * it, every click is treated as a click on an existing item.
	 */
	private int mMax = ApplicationUtil.maxLight;
	/**
	 * Whether zone images may be read from external storage. setData recomputes it, and
	 * onBindViewHolder rechecks it while it is false.
	 */
	private boolean isReadExternalStorage = true;
	/**
	 * Handler bound to the looper of the thread that constructs the view. Match results are posted
	 * through it.
	 */
	private Handler uiHandler;

	public EditLightRecyclerView(Context context) {
		this(context, null);
	}

	public EditLightRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EditLightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
		uiHandler = new Handler();
	}

	private void init() {
		// A one-column grid stacks the items vertically, with DividerGridItemDecoration drawn
		// between them.
		setLayoutManager(new GridLayoutManager(mContext,1));
		addItemDecoration(new DividerGridItemDecoration(mContext, 1));
		mAdapter = new LightsAdapter();
		setAdapter(mAdapter);
	}

	/**
	 * @param list
	 *            灯具列表
	 */
	public void setData(List<Light> list) {
		// From Android 9 (P) onward the flag is set to true without a check. Below that, it
		// follows the current READ_EXTERNAL_STORAGE grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			isReadExternalStorage = true;
		} else {
			if (mContext.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				isReadExternalStorage = false;
			}else {
				isReadExternalStorage = true;
			}
		}

		// The list is kept by reference, not copied, so later edits made here change the caller's
		// list and Light objects.
		this.mList = list;
		// A new data set starts with no item in edit mode.
		reSetEdit();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新指定位
	 * 
	 * @param position
	 */
	public void updatePosition(int position) {
		// Does nothing before setData is called, or when position is at or past the end of the
		// list.
		if (mAdapter != null&&mList!=null) {
			if(position<mList.size()) {
				mAdapter.notifyItemChanged(position);
			}
		}
	}

	private int getH(int height) {
		// Two thirds of the height with integer truncation: 300 gives 200, and 301 gives 602 / 3 =
		// 200.
		return height * 2 / 3;
	}

	private void addLight() {
		// Clears edit mode and rebinds before the list grows, so no existing item stays in edit
		// mode.
		reSetEdit();
		mAdapter.notifyDataSetChanged();
		
		if (mList == null) {
			mList = new ArrayList<>();
		}

		 // A new zone starts at full level on every progress channel, with its colour set to pure
		 // red (255, 0, 0).
		 Light light = new Light();
		 light.setProgress(100);
		 light.setProgressRGB(100);
		 light.setProgressCCT(100);
		 light.setProgressW(100);
		 light.setWw(100);
		 light.setRed(255);
		 light.setGreen(0);
		 light.setBlue(0);
		 SkyDanceDeviceInfo deviceInfo = new SkyDanceDeviceInfo();
		 // The zone number is the new 1-based position: with 3 zones, the new one is named "Zone
		 // 4" and gets zoneId 4.
		 deviceInfo.lampName = "Zone "+(mList.size()+1);
		 deviceInfo.zoneControllerId = new byte[]{0,0};
		 deviceInfo.ip = SkyDanceResponsedDataUtils.ip;
		 // deviceType is computed from the type the new Light has before setType(Dimmer) runs
		 // further down.
		 deviceInfo.deviceType = IndexDataUtil.getDeviceType(light.getType());
		 deviceInfo.zoneId = mList.size()+1;

		 SkyDanceController controller = new SkyDanceController(deviceInfo);
		 // When parent controllers exist, the new controller is linked to the one at
		 // controllersIndex. It shares that controller's command builder as its parent builder and
		 // is added to its subDevices. Otherwise it stays unattached.
		 if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0) {
			 controller.ParentDevice = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
			 controller.cmdBuilder.ParentCmdBuilder = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).cmdBuilder;
			ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).
					subDevices.add(controller);
		 }
		 light.setController(controller);

		 light.setName(deviceInfo.lampName);
		
		 light.setType(LightEnum.Dimmer);
		 mList.add(light);
		 mAdapter.notifyItemInserted(mList.size() -1);
		 moveToPosition(mList.size());
		 SkyDanceController c = light.getController();
		// CmdTask gets the 0-based zone index, so zoneId 4 is sent as 3.
		CmdTask.getInstance().setControllerZoneAdd( c ,  deviceInfo.zoneId -1 );
	}



	/**
	 * 重新设置Edit值，同一时间只能有一个Edit值为true
	 */
	private void reSetEdit() {
		// Does nothing when no list has been set.
		if (mList != null) {
			for (Light light : mList) {
				light.setEdit(false);
			}
		}
	}

	/**
	 * View相关Adapter
	 */
	class LightsAdapter extends Adapter<ViewHolder> {
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_edit_light, parent, false);
			// Replaces mContext with the parent's context, which Glide, the dialogs and the toasts
			// use later.
			mContext = parent.getContext();
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// The type icon, type text and bottom bar are hidden on every bind, so the icon and
			// text set further down stay invisible.
			holder.type.setVisibility(View.GONE);
			holder.typeText.setVisibility(View.GONE);
			holder.bottom.setVisibility(View.GONE);

			Light light = mList.get(position);
			if (light.getName() != null) {
				holder.tvName.setText(light.getName());
			}else {
				holder.tvName.setText("");
			}

			String imagePath = ApplicationUtil.getImgMacName();
			// Builds one file URI per zone: DOCUMENT_IMAGE, then the zoneId, then the
			// getImgMacName suffix, then ".png".
			String pic = "file://" + Constant.DOCUMENT_IMAGE + light.getZoneId() + imagePath + ".png";
			Log.e(TAG, "pic:" + pic);

			// Once the permission is found missing, it is checked again on each bind until it is
			// granted.
			if(!isReadExternalStorage){
				if (mContext.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
					isReadExternalStorage = false;
				}else {
					isReadExternalStorage = true;
				}
			}

			if (UtilImge.isExists(pic) && isReadExternalStorage) {
				// With no disk cache and a signature taken from Constant.signature, Glide loads
				// the file again after that value changes instead of reusing a cached image.
				Glide.with(mContext).load(pic).signature(new StringSignature(Constant.signature + ""))
						.diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.img);
			} else {
				// When there is no readable zone image, the fallback background depends on the
				// app's package name.
				if ("com.soldanix.polaris".equals(mContext.getPackageName())) {
					Glide.with(mContext).load(R.mipmap.light_bg_polaris).into(holder.img);
				} else {
					Glide.with(mContext).load(R.mipmap.light_bg2).into(holder.img);
				}
			}

			if (light.getType() != null) {
				holder.typeText.setText(light.getType().toString());
				switch (light.getType()) {
				case Dimmer:
					holder.type.setBackground(getResources().getDrawable(R.mipmap.icon_type_2, null));
					break;
				case CCT_Lamp:
					holder.type.setBackground(getResources().getDrawable(R.mipmap.icon_type_3, null));
					break;
				case RGB_Lamp:
					holder.type.setBackground(getResources().getDrawable(R.mipmap.icon_type_4, null));
					break;
				case RGBW_Lamp:
					holder.type.setBackground(getResources().getDrawable(R.mipmap.icon_type_5, null));
					break;
				case RGB_CCT_Lamp:
					holder.type.setBackground(getResources().getDrawable(R.mipmap.icon_type_6, null));
					break;
				case ON_OFF:
					holder.type.setBackground(getResources().getDrawable(R.mipmap.icon_type_1, null));
					break;
				}
			}
		}

		@Override
		public int getItemCount() {
			return mList != null ? mList.size() : 0;
		}

	}

	public class ViewHolder extends RecyclerView.ViewHolder implements OnClickListener, OnLongClickListener {
		private View photo;
		private View camera;
		private View bottom;
		private ImageView type;
		private View typeLL;
		private TextView typeText;
		private EditText tvName;
		private View tvNameLL;
		private ImageView img;
		private View mItemView;

		public ViewHolder(View itemView) {
			super(itemView);
			photo = itemView.findViewById(R.id.recycler_edit_light_photo);
			// The photo, camera, type row, whole item and image all share this holder's onClick.
			// The image also takes long presses.
			photo.setOnClickListener(this);
			camera = itemView.findViewById(R.id.recycler_edit_light_camera);
			camera.setOnClickListener(this);
			bottom = itemView.findViewById(R.id.recycler_edit_light_bottom);
			typeLL = itemView.findViewById(R.id.recycler_edit_light_type_ll);
			typeLL.setOnClickListener(this);
			type = (ImageView) itemView.findViewById(R.id.recycler_edit_light_type);
			typeText = (TextView) itemView.findViewById(R.id.recycler_edit_light_type_text);
			mItemView = itemView;
			mItemView.setOnClickListener(this);

			tvNameLL = itemView.findViewById(R.id.recycler_edit_light_name_ll);
			tvName = (EditText) itemView.findViewById(R.id.recycler_edit_light_name);
			tvName.setOnFocusChangeListener(nameOnFocusChangeListener);
			// The watcher sends every real name change to the Light, to CmdTask and to storage.
			tvName.addTextChangedListener(new TextWatcherName(this, tvName));
			img = (ImageView) itemView.findViewById(R.id.recycler_edit_light_img);
			img.setOnClickListener(this);
			img.setOnLongClickListener(this);
			// The layout listener removes itself on the first layout change, so it runs once per
			// holder.
			img.addOnLayoutChangeListener(onLayoutChangeListener);
		}

		@Override
		public void onClick(View v) {
			final int position = getLayoutPosition();
			final int id = v.getId();
			if (mList != null) {
				Light light = null;
				// An existing Light is targeted when the list is full or the position is inside
				// it. Otherwise only an image click adds a zone, and clicks on any other view are
				// ignored.
				if(mList.size() >= mMax || position < mList.size()) {
					light = mList.get(position);
				}else {// add
					if (id == img.getId()) {
						addLight();
					}
					return;
				}
				// Clicking the name field does nothing here; edits are handled by TextWatcherName.
				if (id == tvName.getId()) {

				} else if (id == photo.getId()) {
					if (mOnClickItemListener != null) {
						// Type 0 means the photo button and 1 means the camera button, matching
						// OnClickItemListener.
						mOnClickItemListener.onClickItem(position, 0);
					}
				} else if (id == camera.getId()) {
					if (mOnClickItemListener != null) {
						mOnClickItemListener.onClickItem(position, 1);
					}
				} else if (id == typeLL.getId()) {
					// The type dialog does not open while this item is in edit mode.
					if (light.isEdit()) {

					}else {
						mDialogBottom = new DialogBottomType(mContext, bottomListener);
						mDialogBottom.setPos(position);
						
						String dimmer = mContext.getResources().getString(R.string.dimmer);
						String cct = mContext.getResources().getString(R.string.cct_lamp);
						String rgb = mContext.getResources().getString(R.string.rgb_lamp);
						String rgbw = mContext.getResources().getString(R.string.rgbw_lamp);
						String rgbandcct = mContext.getResources().getString(R.string.rgb_cct_lamp);
						String typeSwitch = mContext.getResources().getString(R.string.type_switch);
						String picLibrary = mContext.getResources().getString(R.string.pic_picture);
						String photograph = mContext.getResources().getString(R.string.pic_camera);
						
						List<String> list = new ArrayList<>();
						list.add(dimmer);// 0
						list.add(cct);// 1
						list.add(rgb);// 2
						list.add(rgbw);// 3
						list.add(rgbandcct);// 4
						list.add(typeSwitch);// 5
						list.add(picLibrary);// 6
						list.add(photograph);// 7
						
						// The preselected index uses the same numbering that bottomListener
						// decodes, so CCT_Lamp gives 3, and choosing OK with 3 maps back to
						// CCT_Lamp.
						int select = 0;
						switch (light.getType()) {
						case Dimmer:
							select = 1;
							break;
						case RGB_Lamp:
							select = 2;
							break;
						case CCT_Lamp:
							select = 3;
							break;
						case RGBW_Lamp:
							select = 4;
							break;
						case RGB_CCT_Lamp:
							select = 6;
							break;
						case ON_OFF:
							select = 5;
						default:
							break;
						}
						mDialogBottom.setCheckIndex(select);
						mDialogBottom.show();
					}
				}
				// After any click on an existing item, edit mode is cleared on all items and the
				// whole list rebinds.
				reSetEdit();
				mAdapter.notifyDataSetChanged();
			} else if (id == img.getId()) {
				addLight();
			}

		}

		@Override
		public boolean onLongClick(View v) {
			final int position = getLayoutPosition();
			final int id = v.getId();
			if (mList != null) {
				Light light = null;
				if(mList.size() >= mMax || position < mList.size()) {
					light = mList.get(position);
				} else {
					// Returning false leaves the long press unconsumed for positions outside a
					// list that is not full.
					return false;
				}
				if (id == img.getId()) {
					// The new state is computed before reSetEdit clears all flags. A long press on
					// the item already in edit mode turns it off; on any other item, it moves edit
					// mode there.
					boolean isEdit = !light.isEdit();
					reSetEdit();
					light.setEdit(isEdit);
					mAdapter.notifyDataSetChanged();
					return true;
				}
			}
			return false;
		}

		/**
		 * 匹配成功后 更新对应Zone的名称
		 */
		private Device.OnDeviceInfoChangedListener singleDeviceInfoChangedListener = new Device.OnDeviceInfoChangedListener() {
			@Override
			public void onDeviceInfoChanged(Device device, byte cmd) {
				// The cast holds because this listener is only registered on SkyDanceController
				// instances, in bottomListener.
				SkyDanceController controller = (SkyDanceController) device;
				if(cmd == SkyDanceCmdContants.CMD_MATH){
					// Removes itself on the first CMD_MATH event, so one match request is handled
					// once. Events with other commands are ignored and leave the listener
					// registered.
					device.removeOnDeviceInfoChangedListener(this);
					boolean isSuccess = controller.controllerTypeAndZomeSettingIsSuccess;
					Log.d(TAG,"isSuccess="+isSuccess);
					if(isSuccess) {
						// The toast and the list update run on uiHandler's thread rather than in
						// the device callback.
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, getResources().getString(R.string.match_success), Toast.LENGTH_SHORT).show();
								SkyDanceDeviceInfo deviceInfo = controller.getDeviceInfo();
								String name = deviceInfo.lampName;
								// zoneId is 1-based, so zone 2 updates list index 1.
								Light light = mList.get(deviceInfo.zoneId - 1);
								light.setName(name);
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			}

			@Override
			public void onAllCmdSendFinished() {
			}
		};
		
		private DialogBottomType.DialogClickListener bottomListener = new DialogBottomType.DialogClickListener() {
			@Override
			public void onClick(int type) {
				// 9：取消 7：OK 8：Match
				if (type == 9) {
					mDialogBottom.dismiss();
					Log.e(TAG,"取消");
					return;
				}
				// OK and Match both turn the checked index into a type. Any index outside 1 to 6
				// leaves lightType null, and nothing is applied.
				if (type >= 7 && type <= 8) {
					LightEnum lightType=null;
					switch (mDialogBottom.getCheckIndex()) {
					case 1:
						lightType = LightEnum.Dimmer;
						break;
					case 2:
						lightType = LightEnum.RGB_Lamp;
						break;
					case 3:
						lightType = LightEnum.CCT_Lamp;
						break;
					case 4:
						lightType = LightEnum.RGBW_Lamp;
						break;
					case 5:
						lightType = LightEnum.ON_OFF;
						break;
					case 6:
						lightType = LightEnum.RGB_CCT_Lamp;
						break;
					}
					if (lightType != null) {
						int position = mDialogBottom.getPos();
						Light light = mList.get(position);
						// isChanged must be read before setType overwrites the old type.
						boolean isChanged = !lightType.equals(light.getType());
						light.setType(lightType);
						if (light.getController()!= null){
							// Keeps the controller's deviceType in step with the Light's new type.
							light.getController().getDeviceInfo().deviceType = IndexDataUtil.getDeviceType(light.getType());
						}
						if (type == 7) {
							Log.e(TAG,"OK");
							// OK sends the name and type and rebinds the row. The dialog stays
							// open because the final dismiss skips type 7.
							CmdTask.getInstance().setControllerNumberAndName(light);
							mAdapter.notifyItemChanged(position);
						} else {
							Log.e(TAG,"Match");
							// Match resends the name and type only when the type changed. It then
							// clears the success flag, registers the one-shot listener and starts
							// the match, returning early so the dialog stays open.
							if (isChanged) {
								CmdTask.getInstance().setControllerNumberAndName(light);
								Log.e(TAG,"改变了类型");
							}

								SkyDanceController controller = light.getController();
								if(controller!=null){
									controller.controllerTypeAndZomeSettingIsSuccess = false;
									controller.addOnDeviceInfoChangedListener(singleDeviceInfoChangedListener);
									CmdTask.getInstance().math(controller);
								}

							mAdapter.notifyItemChanged(position);
							return;
						}
					}
				}
				// Reached when no type was applied or for codes other than 7 to 9. The dialog
				// closes unless the code was OK.
				if (type != 7) {
					mDialogBottom.dismiss();
				}

			}
		};
		
		
		
		private View.OnFocusChangeListener nameOnFocusChangeListener = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final LinearLayout.LayoutParams mRlParams = (LinearLayout.LayoutParams) tvNameLL.getLayoutParams();
				// A focused name field shows black text on white; an unfocused one shows white
				// text on the light_bg colour.
				if (hasFocus) {
					tvNameLL.setBackgroundColor(mContext.getResources().getColor(R.color.white));
					tvName.setTextColor(mContext.getResources().getColor(R.color.black));
				} else {
					tvNameLL.setBackgroundColor(mContext.getResources().getColor(R.color.light_bg));
					tvName.setTextColor(mContext.getResources().getColor(R.color.white));
				}
			}
		};

		private OnLayoutChangeListener onLayoutChangeListener = new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				v.removeOnLayoutChangeListener(this);
			}
		};

	}


	public class TextWatcherName implements  TextWatcher {
		private ViewHolder mHolder;
		private EditText mView;

		public TextWatcherName(ViewHolder holder, EditText view) {
			this.mHolder = holder;
			this.mView = view;

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mHolder.tvName.getId() == mView.getId()) {
				// The holder's current layout position selects which Light is renamed.
				int position = mHolder.getLayoutPosition();
				Light light = mList.get(position);

				String name = s.toString();
				// Calling setText in onBindViewHolder also fires this watcher. The equality check
				// stops a rebind from resending and resaving an unchanged name.
				if(name.equals(light.getName())){
					Log.d(TAG,"名称一样");
					return;
				}
				light.setName(name);
				Log.e(TAG, light.getZoneId() + "修改名称:" + name);

				
		    	// Each keystroke that changes the name sends it to the device and saves the Light.
		    	CmdTask.getInstance().setControllerNumberAndName(light);
                ApplicationUtil.saveLight(light);
		    }
		}
	}
	
	
	
	public interface OnClickItemListener {
		/**
		 * @param position
		 * @param type
		 *            0：photo 1:camera
		 */
		public void onClickItem(int position, int type);
	}

	/**
	 * Keeps a single listener, replacing any earlier one. With null, photo and camera clicks are
	 * ignored.
	 */
	public void setOnClickItemListener(OnClickItemListener listener) {
		this.mOnClickItemListener = listener;
	}

}
