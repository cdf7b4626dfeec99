/*
 * Web page activity: it loads the URL passed at index 1 of a string-array extra into a WebView
 * with scripting, storage and geolocation enabled, and exposes a script bridge named HybridApp to
 * that page. If the app already holds the camera permission, a camera request from the page is
 * answered at once. Otherwise the request is parked in m_PermissionRequest until the runtime
 * permission result arrives. The back key walks the page history before leaving, the close button
 * finishes the activity, and showLoading toggles the loading overlay. Bridge calls can open
 * further pages of this same activity through startNewWebActivity.
 */
package fcm.xemii.com.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import fcm.xemii.com.Const;
import fcm.xemii.com.R;
import fcm.xemii.com.comp.MyWebViewClient;
import fcm.xemii.com.util.PermissionUtil;
import fcm.xemii.com.util.SimpleStore;

public class SubWebActivity extends BaseActivity implements View.OnClickListener {

    private WebView m_WebView;
    private boolean m_bExitFlag = false;
    private ProgressDialog mProgress;
    private FrameLayout m_flLoading;
    private ValueCallback<Uri[]> filePathCallback;  // 파일 업로드 콜백 저장용
    private PermissionRequest m_PermissionRequest;  // 카메라 권한 응답을 기다리는 웹 요청

    private static final int FILE_CHOOSER_REQUEST_CODE = 1; // 요청 코드 정의
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 100;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 101;

    /**
     * Packs title and URL as a two-element array in that order, because onCreate reads the URL
     * from index 1; the int extra is always 0.
     */
    public static void startNewWebActivity(BaseActivity activity, String szTitle, String url) {
        String[] arrStr =
                {
                        szTitle,
                        url
                };

        activity.startPage(SubWebActivity.class, 0, arrStr);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subweb);

        m_WebView = findViewById(R.id.webView);
        m_flLoading = findViewById(R.id.fl_loading);

        // Expects the two-element array built by startNewWebActivity, with the URL at index 1.
        String url = getParamArray()[1];
        WebView.setWebContentsDebuggingEnabled(true);
        WebSettings webSettings = m_WebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setTextZoom(100); // 글자 크기 고정
        webSettings.setSupportZoom(false);      // 확대/축소 제스처 비활성화
        webSettings.setDisplayZoomControls(false); // 줌 컨트롤 UI 숨기기

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        CookieManager.getInstance().setAcceptThirdPartyCookies(m_WebView, true);
        // Page scripts reach the JavascriptBridge methods as HybridApp.methodName.
        m_WebView.addJavascriptInterface(new JavascriptBridge(), "HybridApp");

        m_WebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Runs on the UI thread. If the app already holds CAMERA, every resource the page
                // asked for is granted; otherwise the request waits for the user's answer.
                runOnUiThread(() -> {
                    if (ContextCompat.checkSelfPermission(SubWebActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        request.grant(request.getResources()); // 카메라 권한 허용
                    } else {
                        // 카메라 권한 요청, 응답은 onRequestPermissionsResult 에서 웹 요청에 전달
                        m_PermissionRequest = request;
                        ActivityCompat.requestPermissions(SubWebActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                CAMERA_PERMISSION_REQUEST_CODE);
                    }
                });
            }
        });

        m_WebView.setWebViewClient(new MyWebViewClient(this));
        m_WebView.loadUrl(url);

        findViewById(R.id.ib_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int nId = v.getId();
        if (nId == R.id.ib_close) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on the camera request code while a web request is pending, so results for
        // other codes, or results arriving after the request was answered, change nothing.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && m_PermissionRequest != null) {
            if (PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults) == 0) { // 모든 퍼미션 On
                m_PermissionRequest.grant(m_PermissionRequest.getResources());
            } else {
                m_PermissionRequest.deny();
            }
            // Cleared so that a later result cannot grant or deny the same web request a second
            // time.
            m_PermissionRequest = null;
        }
    }

    @Override
    public void showLoading(boolean show) {
        m_flLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through the page history while there is any; on the first page the default
        // handling runs and the activity can close.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && m_WebView.canGoBack()) {
            m_WebView.goBack();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Methods marked JavascriptInterface are called on a WebView background thread, which is why
     * most of them post their work with runOnUiThread.
     */
    private class JavascriptBridge {
        @JavascriptInterface
        public void shareMessage(String title, String description, String imageUrl, String webUrl) {
            runOnUiThread(() -> {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                // The subject is the title, and the body is the description, a line break and the
                // link; e.g. description "Hi" and webUrl "u" give "Hi\nu". imageUrl is not sent.
                sendIntent.putExtra(Intent.EXTRA_TEXT, description + "\n" + webUrl);

                try {
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SubWebActivity.this, "공유가 불가능 합니다.", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void tokenRegister(String c_id)
        {
            runOnUiThread(() -> {
                String token = SimpleStore.get(Const.FB_TOKEN);
                // Sets the value stored under Const.FB_TOKEN as a cookie named token on the server
                // domain, so requests the page makes there carry it.
                String cookieValue = "token=" + token;
                String domain = Const.DOMAIN;

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setCookie(domain, cookieValue);
            });
        }

        @JavascriptInterface
        public void openNewWindow(String url)
        {
            // Opens the URL in a new page of this activity with an empty title.
            runOnUiThread(() -> startNewWebActivity(SubWebActivity.this, "", url));
        }

        @JavascriptInterface
        public void shareViaKakaoTalk(String title, String description, String imageUrl, String webUrl)
        {
            // Targets one package directly, so the text goes to that app without a chooser. If
            // that app is not installed, startActivity throws ActivityNotFoundException and a
            // toast is shown instead.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.kakao.talk"); // 카카오톡 지정

            // Title, description and link are joined on separate lines.
            String shareContent = title + "\n" + description + "\n" + webUrl;
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);

            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(SubWebActivity.this, "카카오톡이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
