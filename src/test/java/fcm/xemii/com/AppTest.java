/*
 * Robolectric tests of app-wide pieces: the application's startup (the context it keeps and the
 * "push" notification channel in the "System" group), SimpleStore's backing preferences,
 * MessagePopup's dialog, and how BaseActivity's startPage calls pack parameters that the started
 * screen reads back. Each test builds its own activities from the Robolectric application, while
 * SimpleStore's static preference handle outlives a single test and has to be reset.
 */
package fcm.xemii.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import fcm.xemii.com.activity.BaseActivity;
import fcm.xemii.com.activity.SubWebActivity;
import fcm.xemii.com.util.MessagePopup;
import fcm.xemii.com.util.SimpleStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    @Test
    public void appStartKeepsContextAndCreatesPushChannelInSystemGroup()
    {
        Application app= RuntimeEnvironment.getApplication();
        assertSame(app, FckD.getAppContext());
        // Checked before any push arrives, so the channel and its group already exist once the
        // application is created.
        assertEquals("System", app.getSystemService(NotificationManager.class).getNotificationChannel("push").getGroup());
    }

    @Test
    public void storeKeepsValuesInGlobalStoreAndGivesEmptyForMissingKey() throws Exception
    {
        // SimpleStore caches its SharedPreferences in the static m_Pref; clearing it by reflection
        // makes save open the file again with this test's application context, so the direct read
        // of global_store below sees the same store.
        java.lang.reflect.Field pref= SimpleStore.class.getDeclaredField("m_Pref");
        pref.setAccessible(true);
        pref.set(null, null);   // another test's application may have opened it
        SimpleStore.save("k", "v");
        assertEquals("v", SimpleStore.get("k"));
        assertEquals("v", FckD.getAppContext().getSharedPreferences("global_store", Context.MODE_PRIVATE).getString("k", null));
        // A key never saved reads back as an empty string, not null.
        assertEquals("", SimpleStore.get("missing"));
    }

    @Test
    public void popupCannotBeCancelledAndEachButtonCallsItsListener()
    {
        BaseActivity activity= Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<String> clicks= new ArrayList<>();
        for(int nButton : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
        {
            // A fresh dialog is shown on each pass because a click closes it; the first pass
            // clicks the positive button, the second the negative.
            MessagePopup.show(activity, "종료할까요?", "예", (d, w) -> clicks.add("yes"), "아니오", (d, w) -> clicks.add("no"));
            AlertDialog dialog= ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.getButton(nButton).performClick();
        }
        // The button listeners are delivered through the main looper's queue, so it is idled
        // before checking; the order yes, then no follows the loop order.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("yes", "no"), clicks);
    }

    @Test
    public void openedScreenReadsBackItsParams()
    {
        BaseActivity from= Robolectric.buildActivity(BaseActivity.class).setup().get();
        Object obj= new Object();
        from.startPage(SubWebActivity.class, 3, new String[] { "제목", "https://app.example/a" });
        Intent in= shadowOf(from).getNextStartedActivity();
        // Built but not set up: the getParam readers need only the intent, not a layout.
        BaseActivity to= Robolectric.buildActivity(BaseActivity.class, in).get();
        assertEquals(SubWebActivity.class.getName(), in.getComponent().getClassName());
        assertEquals(3, to.getParamInt());
        assertArrayEquals(new String[] { "제목", "https://app.example/a" }, to.getParamArray());

        // The for-result form carries a request code, a string and an arbitrary object;
        // getParamObj hands back the very same instance, as assertSame checks.
        from.startPageForResult(SubWebActivity.class, 7, "s", obj);
        ShadowActivity.IntentForResult forResult= shadowOf(from).getNextStartedActivityForResult();
        to= Robolectric.buildActivity(BaseActivity.class, forResult.intent).get();
        assertEquals(7, forResult.requestCode);
        assertEquals("s", to.getParamStr());
        assertSame(obj, to.getParamObj());
    }
}
