package fcm.xemii.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric, its Android host here, doing the host's part and no more: launches it
 * through its launcher intent (an optional argument is put as the "url" extra, as a tapped push does),
 * answers each runtime permission request as a user tapping Allow, follows each started activity,
 * prints each screen and the URL its WebView loaded, and saves the last screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
    public static void main(String[] args)
    {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if(args.length > 0)
            System.setProperty("app.url", args[0]);
        Result result= JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);   // Robolectric's threads would keep Maven waiting
    }

    @Test
    public void start() throws Exception
    {
        Application app= RuntimeEnvironment.getApplication();
        Intent intent= app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if(System.getProperty("app.url") != null)
            intent.putExtra(Const.PARAM_URL, System.getProperty("app.url"));
        Activity activity= null;
        for(; intent != null; intent= shadowOf(app).getNextStartedActivity())
        {
            if(intent.getComponent() == null)
                continue;   // the system's permission dialog: answered below as Allow
            activity= Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ShadowActivity.PermissionsRequest req= shadowOf(activity).getLastRequestedPermission();
            if(req != null)
            {
                shadowOf(app).grantPermissions(req.requestedPermissions);
                activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
            }
            WebView web= activity.findViewById(R.id.webView);
            System.out.println(activity.getClass().getSimpleName() + (web != null ? " " + shadowOf(web).getLastLoadedUrl() : ""));
        }
        View decor= activity.getWindow().getDecorView();
        Bitmap bmp= Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        try(FileOutputStream out= new FileOutputStream("target/screen.png"))
        {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
