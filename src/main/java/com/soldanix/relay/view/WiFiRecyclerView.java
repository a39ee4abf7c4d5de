/*
 * Shows a vertical list of Wi-Fi networks and lets the user send one of them to a device. setData
 * swaps in the list, and the adapter draws each row with its SSID and a security label with a lock
 * icon. Tapping a row remembers that network and opens a password dialog. Confirming the dialog
 * passes the network and password to CmdTask.addDeviceToWifi. The result callback is posted to the
 * UI handler, which shows a toast at most once per confirmation. The adapter and the click handler
 * both read mList, and the inherited mContext is reassigned when rows are created and is later
 * cast to Activity for the dialog.
 */
package com.soldanix.relay.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.view.dialog.DialogFragmentPassword;
import com.soldanix.skydance.bean.AddDeviceToWifiListener;
import com.soldanix.skydance.bean.WifiInfo;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.DividerItemDecoration;
import com.me.recyclerviewlibrary.recyclerview.VerticalRecyclerView;

import java.util.List;

public class WiFiRecyclerView extends VerticalRecyclerView {

    private static final String TAG = "WiFiRecyclerView";

    private WiFiAdapter mAdapter;
    /// 存放数据
    private List<WifiInfo> mList;
    private DividerItemDecoration mDividerItemDecoration;
    protected ISmartLinker mSnifferSmartLinker = MulticastSmartLinker.getInstance();

    /**
     * Created with the no-arg Handler constructor, so it is bound to the Looper of the thread that
     * built the view; the callback's toast runs there.
     */
    private Handler uiHandler;
    public WiFiRecyclerView(Context context) {
        this(context,null);
    }

    public WiFiRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WiFiRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        uiHandler = new Handler();
    }

    private void init() {
        mDividerItemDecoration = new DividerItemDecoration(mContext, VERTICAL,R.drawable.recycler_decoration_line);
        addItemDecoration(mDividerItemDecoration);
        mAdapter = new WiFiAdapter();
        setAdapter(mAdapter);
    }

    /**
     * Keeps the caller's list reference and triggers a full refresh; a null list shows zero rows
     * through getItemCount.
     */
    public void setData(List<WifiInfo> list){
        this.mList = list;
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Remembers the WifiInfo of the last tapped row in mWifiBean, so the password listener sends
     * the network that opened the dialog.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;
        private TextView cap;
        private ImageView lock;
        private WifiInfo mWifiBean;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.recycler_wifi_text);
            cap = (TextView) itemView.findViewById(R.id.recycler_wifi_cap);
            lock = (ImageView) itemView.findViewById(R.id.recycler_wifi_lock);
            itemView.setOnClickListener(this);
        }

        /**
         * 输入密码后让设备连接所选wifi
         *
         */
        private DialogFragmentPassword.DialogFragmentLeftRightListener editWiFiListener =
                new DialogFragmentPassword.DialogFragmentLeftRightListener() {
                    @Override
                    public void onClickLeft(DialogFragment dialog, String ssid, String pswd) {
                        // A null password is sent as an empty string, so addDeviceToWifi always
                        // receives a non-null value.
                        if (pswd == null){
                            pswd = "";
                        }
                        // Arms the one-shot flag that the result callback checks before showing
                        // its toast.
                        addDeviceCount = 1;
                        CmdTask.getInstance().addDeviceToWifi(mWifiBean, pswd, addDeviceToWifiListener);
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };

        /**
         * Is 1 after a confirmation and is reset to 0 by the first callback that follows, so
         * repeated callbacks for one confirmation give only one toast.
         */
        int addDeviceCount;
        private AddDeviceToWifiListener addDeviceToWifiListener = new AddDeviceToWifiListener() {
            @Override
            public void onAddDeviceToWifiCallback() {
                // The flag check and the Toast run on uiHandler's thread, whatever thread delivers
                // the callback.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (addDeviceCount > 0){
                            addDeviceCount = 0;
                            Toast.makeText(mContext, getResources().getString(R.string.set_ssid_and_password),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            // The layout position indexes straight into mList, so the list must still match the
            // rows on screen when a row is tapped.
            mWifiBean = mList.get(position);
            DialogFragmentPassword dialogFragment = new DialogFragmentPassword();
            // The cast needs mContext to be an Activity, otherwise it throws ClassCastException;
            // the SSID is handed to the dialog with the listener.
            dialogFragment.show(((Activity) mContext).getFragmentManager(), TAG, editWiFiListener, mWifiBean.SSID);
        }
    }

    class WiFiAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_wifi, parent, false);
            // Overwrites the inherited mContext with the parent's context, which is the one the
            // toast and the Activity cast use later.
            mContext = parent.getContext();
            return new ViewHolder(item);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            WifiInfo bean = mList.get(position);
            if (bean.SSID != null){
                holder.textView.setText(bean.SSID);
            }

            // Maps the raw Security text to a label, and the order of checks matters: "WPA2PSK"
            // also contains "WPA", so it must be tested first. For example "WPAPSK" gives
            // "WPA-PSK", "WPA2" gives "WPA", and "OPEN" gives null.
            String capabilities = bean.Security;
            if (capabilities != null) {
                if (capabilities.contains("WPA2PSK")) {
                    capabilities = "WPA2-PSK";
                } else if (capabilities.contains("WPAPSK")) {
                    capabilities = "WPA-PSK";
                } else if (capabilities.contains("WPA")) {
                    capabilities = "WPA";
                }else {
                    capabilities = null;
                }
            }
            // Both branches set the label and the lock, because recycled holders would otherwise
            // keep the previous row's values.
            if (capabilities != null){
                holder.cap.setText(capabilities);
                holder.lock.setVisibility(View.VISIBLE);
            }else {
                holder.lock.setVisibility(View.GONE);
                holder.cap.setText("");
            }
        }

        @Override
        public int getItemCount() {
            return (mList != null) ? mList.size() : 0;
        }
    }
}
