/*
 * Ties a WebView's page loads to its activity's loading overlay: each page start shows the overlay
 * and each page finish hides it, both through BaseActivity.showLoading.
 */
package fcm.xemii.com.comp;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fcm.xemii.com.activity.BaseActivity;

/**
 * Shows the activity's loading overlay while a page loads.
 */
public class MyWebViewClient extends WebViewClient
{
    private final BaseActivity m_Activity;

    public MyWebViewClient(BaseActivity activity)
    {
        m_Activity= activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        // Runs after the superclass call; a page that starts but never finishes leaves the overlay
        // showing.
        m_Activity.showLoading(true);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        m_Activity.showLoading(false);
    }
}
