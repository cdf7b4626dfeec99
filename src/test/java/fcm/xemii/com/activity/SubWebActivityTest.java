/*
 * Tests SubWebActivity, the WebView screen used both by sub windows and by MainActivity: the url
 * it loads, its settings, the loading overlay, the close button, the back key, a page's camera
 * requests, and the HybridApp script bridge (sharing, opening windows, the token cookie). openSub
 * opens a sub window the way the app does, through startNewWebActivity from another screen, and js
 * calls bridge methods by reflection as a page's script would. Intents started by any activity are
 * recorded on the shared Robolectric application, so the bridge tests read them from there.
 */
package fcm.xemii.com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import fcm.xemii.com.Const;
import fcm.xemii.com.R;
import fcm.xemii.com.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SubWebActivityTest
{
    private static final String URL= "https://app.example/sub/1";
    private final Application m_App= RuntimeEnvironment.getApplication();

    /** A sub window opened as the app opens one, from another screen. */
    private SubWebActivity openSub()
    {
        BaseActivity from= Robolectric.buildActivity(BaseActivity.class).setup().get();
        SubWebActivity.startNewWebActivity(from, "제목", URL);
        // The intent built by startNewWebActivity is the one the sub window is built from, so its
        // title and url arrive exactly as the app packs them.
        return Robolectric.buildActivity(SubWebActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static WebView web(BaseActivity activity)
    {
        return activity.findViewById(R.id.webView);
    }

    /** Calls the page's HybridApp.name(args) as a page's script does. */
    private static void js(BaseActivity activity, String name, Object... args) throws Exception
    {
        // Fetches the object the activity registered under the name HybridApp.
        Object bridge= shadowOf(web(activity)).getJavascriptInterface("HybridApp");
        // Each public method with that name is invoked with the given arguments, so the name alone
        // has to identify the bridge method; setAccessible lets it be called even when the
        // bridge's class is not public.
        for(Method m : bridge.getClass().getMethods())
        {
            if(m.getName().equals(name))
            {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    @Test
    public void subWindowLoadsUrlShowsLoadingWhilePageLoadsAndCloses()
    {
        SubWebActivity sub= openSub();
        WebView web= web(sub);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // A text zoom of 100 means the page's text is not scaled.
        assertEquals(100, web.getSettings().getTextZoom());

        View loading= sub.findViewById(R.id.fl_loading);
        // The installed client is called directly in place of a real page load; a start shows the
        // overlay and a finish hides it again.
        shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        assertEquals(View.GONE, loading.getVisibility());

        sub.findViewById(R.id.ib_close).performClick();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void backGoesBackInPageHistoryWhileThereIsOne()
    {
        SubWebActivity sub= openSub();
        shadowOf(web(sub)).setCanGoBack(true);
        // While there is history, back steps the page back once and keeps the screen open; once
        // there is none, goBack is not called again.
        sub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web(sub)).getGoBackInvocations());
        assertFalse(sub.isFinishing());

        shadowOf(web(sub)).setCanGoBack(false);
        sub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web(sub)).getGoBackInvocations());
    }

    @Test
    public void pageCameraRequestIsGrantedWhenCameraIsGrantedElseAnsweredAfterCameraIsAskedFor()
    {
        // A one-slot array, so that the anonymous request can record its answer in a captured
        // final local.
        String[] arrAnswer= new String[1];
        PermissionRequest request= new PermissionRequest()
        {
            public Uri getOrigin() { return Uri.parse(URL); }
            public String[] getResources() { return new String[] { RESOURCE_VIDEO_CAPTURE }; }
            public void grant(String[] resources) { arrAnswer[0]= resources[0]; }
            public void deny() { arrAnswer[0]= "deny"; }
        };
        // Camera not yet granted: the page's request stays unanswered until the activity's own
        // CAMERA request returns, and is then granted with the page's resource or denied, matching
        // that answer.
        for(int nAnswer : new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED })
        {
            SubWebActivity sub= openSub();
            shadowOf(web(sub)).getWebChromeClient().onPermissionRequest(request);
            assertEquals(null, arrAnswer[0]);
            ShadowActivity.PermissionsRequest asked= shadowOf(sub).getLastRequestedPermission();
            assertArrayEquals(new String[] { Manifest.permission.CAMERA }, asked.requestedPermissions);
            sub.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { nAnswer });
            assertEquals(nAnswer == PackageManager.PERMISSION_GRANTED ? PermissionRequest.RESOURCE_VIDEO_CAPTURE : "deny", arrAnswer[0]);
            arrAnswer[0]= null;
        }

        // Once CAMERA is granted to the app, the page's request is granted at once, without
        // asking.
        shadowOf(m_App).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(web(openSub())).getWebChromeClient().onPermissionRequest(request);
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, arrAnswer[0]);
    }

    @Test
    public void bridgeSharesWithChooserAndKakaoTalkOrToastsWhenKakaoTalkIsMissing() throws Exception
    {
        SubWebActivity sub= openSub();
        js(sub, "shareMessage", "제목", "설명", "https://app.example/i.png", URL);
        // shareMessage opens a chooser wrapping a send intent whose subject is the title and whose
        // text is the description and url on two lines; the image url is not in the text.
        Intent chooser= shadowOf(m_App).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send= chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("제목", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("설명\n" + URL, send.getStringExtra(Intent.EXTRA_TEXT));

        // The direct share targets the com.kakao.talk package and puts the title, description and
        // url on three lines.
        js(sub, "shareViaKakaoTalk", "제목", "설명", "https://app.example/i.png", URL);
        send= shadowOf(m_App).getNextStartedActivity();
        assertEquals("com.kakao.talk", send.getPackage());
        assertEquals("제목\n설명\n" + URL, send.getStringExtra(Intent.EXTRA_TEXT));

        // checkActivities makes startActivity fail when no activity answers the intent, and the
        // bridge reports this with a toast.
        shadowOf(m_App).checkActivities(true);   // no app answers com.kakao.talk here
        js(sub, "shareViaKakaoTalk", "제목", "설명", "https://app.example/i.png", URL);
        assertEquals("카카오톡이 설치되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainPageOpensNewWindowOnUrl() throws Exception
    {
        // Built with no url extra, MainActivity still carries the bridge; openNewWindow starts a
        // SubWebActivity that loads the given url.
        MainActivity main= Robolectric.buildActivity(MainActivity.class).setup().get();
        js(main, "openNewWindow", URL);
        Intent in= shadowOf(m_App).getNextStartedActivity();
        assertEquals(SubWebActivity.class.getName(), in.getComponent().getClassName());
        SubWebActivity sub= Robolectric.buildActivity(SubWebActivity.class, in).setup().get();
        assertEquals(URL, shadowOf(web(sub)).getLastLoadedUrl());
    }

    @Test
    public void tokenRegisterSetsTheNewFcmTokenAsCookieForAppDomain() throws Exception
    {
        // The service keeps the new token where the bridge reads it; the cookie set for
        // Const.DOMAIN holds only token= and that token, not the argument passed in.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("abc");
        js(openSub(), "tokenRegister", "7");
        assertEquals("token=abc", CookieManager.getInstance().getCookie(Const.DOMAIN));
    }
}
