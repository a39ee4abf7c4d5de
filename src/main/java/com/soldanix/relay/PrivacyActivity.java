/*
 * Shows one bundled HTML page in a WebView, chosen by the intent's "type" extra: the service
 * agreement or the privacy policy. Any other value, or no extra, leaves the page blank. The back
 * arrow finishes the screen, and the title is cleared.
 */
package com.soldanix.relay;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.wifirelay.R;

/**
 * 服务协议与隐私政策页面
 */
public class PrivacyActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TitleView titleView = findViewById(R.id.privacy_title);
        titleView.setOnLeftImageClickListener(new TitleView.OnLeftImageClickListener()
        {
            @Override
            public void onLeftImageClick(View v) {
                finish();
            }
        });
        titleView.setTitle("");

        WebView webView = findViewById(R.id.privacy_webview);
        String type = getIntent().getStringExtra("type");
        // getStringExtra gives null when the extra is missing; calling equals on the literal keeps
        // that case from throwing.
        if ("服务协议".equals(type)) {
            webView.loadUrl("file:///android_asset/service_agreement.html");
        } else if ("隐私政策".equals(type)) {
            webView.loadUrl("file:///android_asset/privacy.html");
        }
    }
}
