/*
 * Tests IntroActivity's permission gate in front of MainActivity: it asks for CALL_PHONE and
 * CAMERA, and only once both are granted does it finish and start MainActivity with the url it was
 * launched with, which MainActivity then loads; without that extra MainActivity loads
 * Const.WEB_URL. The helpers launch the intro with a push url, skip the system's permission dialog
 * among the started intents, and build MainActivity from a started intent to read its WebView's
 * last loaded url.
 */
package fcm.xemii.com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import fcm.xemii.com.Const;
import fcm.xemii.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest
{
    /**
     * The order matters, since assertArrayEquals compares the requested permissions position by
     * position.
     */
    private static final String[] PERMS= { Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA };
    private static final String PUSH_URL= "https://app.example/board/7";

    private static IntroActivity launch()
    {
        Intent intent= new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra(Const.PARAM_URL, PUSH_URL);
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    /** The started screen of ours, past the system's permission dialog. */
    private static Intent startedScreen()
    {
        Intent in= shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The permission dialog's intent has no component, so it is skipped by recursing to the
        // next one; null means nothing of ours was started.
        return in != null && in.getComponent() == null ? startedScreen() : in;
    }

    private static String loadedUrl(Intent in)
    {
        MainActivity main= Robolectric.buildActivity(MainActivity.class, in).setup().get();
        return shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void launchAsksForPermissionsAndAllowingOpensMainWithPushUrl()
    {
        IntroActivity intro= launch();
        ShadowActivity.PermissionsRequest req= shadowOf(intro).getLastRequestedPermission();
        assertArrayEquals(PERMS, req.requestedPermissions);
        // Nothing is started while the request is still pending.
        assertNull(startedScreen());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        intro.onRequestPermissionsResult(req.requestCode, PERMS, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        Intent in= startedScreen();
        assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // MainActivity built from the started intent loads the push url that the intro passed on.
        assertEquals(PUSH_URL, loadedUrl(in));
    }

    @Test
    public void grantedAlreadyOpensMainAtOnceAtWebUrlWithoutPushUrl()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        IntroActivity intro= Robolectric.buildActivity(IntroActivity.class).setup().get();
        // With both permissions already granted no request is made, and the intro moves on to
        // MainActivity during setup.
        assertNull(shadowOf(intro).getLastRequestedPermission());
        assertTrue(intro.isFinishing());
        assertEquals(Const.WEB_URL, loadedUrl(startedScreen()));
    }

    @Test
    public void denialFinishesWithoutOpeningMainWhetherOrNotItMayAskAgain()
    {
        for(boolean bMayAskAgain : new boolean[] { true, false })
        {
            // The rationale flag decides whether a denial counts as "don't ask again"; both
            // settings must finish the intro without opening MainActivity.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, bMayAskAgain);
            IntroActivity intro= launch();
            intro.onRequestPermissionsResult(34, PERMS, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
            assertTrue(intro.isFinishing());
            assertNull(startedScreen());
        }
    }
}
