/*
 * Application subclass that keeps itself in a static field for getAppContext and, on API 26 and
 * up, calls PushManager.createChannel at startup.
 */
package fcm.xemii.com;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import fcm.xemii.com.service.PushManager;

public class FckD extends Application {
    private static Context m_Context;
    @Override
    public void onCreate()
    {
        super.onCreate();
        m_Context= this;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            PushManager.createChannel(this);
    }

    public static Context getAppContext()
    {
        // Null until the Application's onCreate has run.
        return m_Context;
    }
}
