/*
 * First screen: it reads an optional URL extra from its launching intent, makes sure the
 * phone-call and camera permissions are held, then forwards that URL to MainActivity and closes
 * itself. When both permissions are already granted it moves on straight from onCreate. Otherwise
 * it asks only for the missing ones and decides in onRequestPermissionsResult, where result 0
 * moves on and results 1 and 2 close the screen.
 */
package fcm.xemii.com.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import fcm.xemii.com.Const;
import fcm.xemii.com.R;
import fcm.xemii.com.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BaseActivity
{
    String paramUrl = null;
    private FrameLayout placeHolder;
    private static final int REQUEST_CODE_PERMISSIONS = 34;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Intent intent = getIntent();
        if (intent != null) {
            paramUrl = intent.getStringExtra(Const.PARAM_URL);
        }

        if(requestPermissions())
            goMain();
    }  //onCreate(Bundle)

    /**
     * Collects only the permissions not yet granted. For example, with camera granted and phone
     * calls not, it requests just CALL_PHONE and returns false; it returns true only when nothing
     * is missing.
     */
    private boolean requestPermissions()
    {
        List<String> permissionsNeeded = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.CALL_PHONE);
        }

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.CAMERA);
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsNeeded.toArray(new String[0]),
                    REQUEST_CODE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        int eRet= PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        switch(eRet)
        {
            case 0:
                goMain();   // 모든 퍼미션 On
                break;

            case 1:    // 거절 있으나 계속 시도 할 수 있음
                finish();
                break;

            case 2:    // 거절 항목이 있으며 다시 묻지 않기 켜져 있어, 어플을 종료한다.
                finish();
                break;
        }
    }

    private void goMain()
    {
        // A null paramUrl adds no string extra; finishing here keeps the intro out of the back
        // stack.
        startPage(MainActivity.class, paramUrl);
        finish();
    }
}
