package fcm.xemii.com.util;

import android.util.Log;

import fcm.xemii.com.Const;

/**
 * Error log that writes only while Const.SHOW_LOG is on.
 */
public class Trace
{
    private static final String TAG= "xemii";

    public static void e(String szMsg)
    {
        if(Const.SHOW_LOG)
            Log.e(TAG, szMsg);
    }

    public static void e(Exception e)
    {
        if(Const.SHOW_LOG)
            Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
