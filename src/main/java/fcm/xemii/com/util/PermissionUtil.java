package fcm.xemii.com.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtil
{
    /**
     * Reads the answer to a permission request.
     * 0: every permission is granted; 1: one is denied but may be asked again (an interrupted request too);
     * 2: one is denied with "don't ask again" on.
     */
    public static int onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        int nRet= grantResults.length == 0 ? 1 : 0;
        for(int i= 0; i < grantResults.length; i++)
        {
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
                if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]))
                    return 2;
                nRet= 1;
            }
        }
        return nRet;
    }
}
