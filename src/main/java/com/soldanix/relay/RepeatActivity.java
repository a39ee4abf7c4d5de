/*
 * Shows a per-day set of flags passed in under DAYS and hands it back to the caller when the user
 * goes back. The boolean array from the intent goes to RepeatRecyclerView. onBackPressed puts that
 * same array back under DAYS, so it is returned as it stands at the moment of the back press.
 */
package com.soldanix.relay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.relay.view.RepeatRecyclerView;
import com.soldanix.wifirelay.R;

public class RepeatActivity extends BaseActivity
{
    private RepeatRecyclerView mView;
    private Intent mIntent;

    /**
     * 返回按钮
     */
    private TitleView.OnLeftImageClickListener backClickListener =
            new TitleView.OnLeftImageClickListener()
            {
                @Override
                public void onLeftImageClick(View v) {
                    onBackPressed();
                }
            };

    /**
     * Null when the caller sent no DAYS extra; null is then given to the view and returned.
     */
    private boolean mDays[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat);

        UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));


        mIntent = getIntent();
        TitleView titleView = findViewById(R.id.repeat_titleview);
        titleView.setOnLeftImageClickListener(backClickListener);
        mView = findViewById(R.id.repeat_recycler);
        mDays = mIntent.getBooleanArrayExtra(DAYS);
        mView.setData(mDays);

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(DAYS, mDays);
        // The caller's EditTimerActivity constant serves as the result code, and the result must
        // be set before super.onBackPressed finishes the screen.
        setResult(EditTimerActivity.ACTIVITY_CODE_EDITTIMERACTIVITY, intent);
        super.onBackPressed();
    }


    /**
     * One key serves both the incoming extra and the result extra.
     */
    public static String DAYS = "BaseActivity_days";

}
