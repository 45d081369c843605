package no.talrimex.mobilkontroll.samsung;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page given in the "key-url" extra, e.g. the full text of the location EULA.
 */
public class ActivityWebview extends BaseActivity {
    public static final String BUNDLE_KEY_URL = "key-url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android throws if a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);

        String url = getIntent().getStringExtra(BUNDLE_KEY_URL);
        // A missing or empty URL closes the screen at once, and the return keeps the rest of
        // onCreate from running on a finishing activity.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        WebView wv_webview = (WebView) findViewById(R.id.wv_webview);
        // Links on the page open here rather than in a browser.
        wv_webview.setWebViewClient(new WebViewClient());
        wv_webview.loadUrl(url);

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
