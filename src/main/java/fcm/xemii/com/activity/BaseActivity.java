/*
 * Base activity that gives subclasses helpers for opening another activity with optional extras,
 * and for reading those extras back on the receiving side. Each helper that takes a class does
 * nothing when the class is null. Each one sets CLEAR_TOP together with SINGLE_TOP, so a target
 * instance already in the task is reused and the activities above it are finished. Int and string
 * values travel in the intent under fixed keys, while an arbitrary object is passed through one
 * static field shared by all subclasses. showLoading is a no-op hook for subclasses that have a
 * loading view.
 */
package fcm.xemii.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseActivity extends Activity
{
    // Extra Param Type
    public static final String EX_PARAM_STR= "EX_PARAM_STR";
    public static final String EX_PARAM_INT= "EX_PARAM_INT";
    public static final String EX_PARAM_OBJ= "EX_PARAM_OBJ";
    /**
     * Static, so one value is shared by every activity. Only the object overload of
     * startPageForResult sets it, and nothing clears it, so getParamObj returns whatever was last
     * passed there, or null if nothing ever was.
     */
    private static Object m_paramObj= null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    public void startPage(Class<?> cls)
    {
        startPage(cls, null);
    }

    public void startPage(Class<?> cls, String szParam)
    {
        if(cls != null)
        {
            Intent in= new Intent(this, cls);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A null string adds no extra, so getParamStr on the new page returns null.
            if(szParam != null)
                in.putExtra(EX_PARAM_STR, szParam);

            startActivity(in);
        }
    }

    public void startPage(Class<?> cls, int nParam)
    {
        if(cls != null)
        {
            Intent in= new Intent(this, cls);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
            in.putExtra(EX_PARAM_INT, nParam);

            startActivity(in);
        }
    }

    public void startPage(Class<?> cls, int nParam, String szParam)
    {
        if(cls != null)
        {
            Intent in= new Intent(this, cls);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
            in.putExtra(EX_PARAM_INT, nParam);
            if(szParam != null)
                in.putExtra(EX_PARAM_STR, szParam);

            startActivity(in);
        }
    }

    public void startPage(Class<?> cls, int nParam, String[] arrParam)
    {
        if(cls != null)
        {
            Intent in= new Intent(this, cls);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
            in.putExtra(EX_PARAM_INT, nParam);
            if(arrParam != null)
                in.putExtra(EX_PARAM_STR, arrParam);

            startActivity(in);
        }
    }

    /**
     * Starts the intent exactly as given, without adding the clear-top and single-top flags.
     */
    public void startPage(Intent intent)
    {
        startActivity(intent);
    }

    public void startPageForResult(Class<?> cls, int reqCode, String szParam)
    {
        if(cls != null)
        {
            Intent in= new Intent(this, cls);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if(szParam != null)
                in.putExtra(EX_PARAM_STR, szParam);

            startActivityForResult(in, reqCode);
        }
    }

    public void startPageForResult(Class<?> cls, int reqCode, String szParam, Object paramObj)
    {
        if(cls != null)
        {
            Intent in= new Intent(this, cls);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if(szParam != null)
                in.putExtra(EX_PARAM_STR, szParam);
            m_paramObj= paramObj;

            startActivityForResult(in, reqCode);
        }
    }

    public void startPageForResult(Class<?> cls, int reqCode)
    {
        if(cls != null)
        {
            Intent in= new Intent(this, cls);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivityForResult(in, reqCode);
        }
    }

    public void startPageForResult(Intent intent, int reqCode)
    {
        startActivityForResult(intent, reqCode);
    }

    public String getParamStr()
    {
        return getIntent().getStringExtra(EX_PARAM_STR);
    }

    public int getParamInt()
    {
        // Falls back to -1 when the page was started without an int extra, e.g. through
        // startPage(cls) or startPage(cls, String).
        return getIntent().getIntExtra(EX_PARAM_INT, -1);
    }

    public Object getParamObj()
    {
        return m_paramObj;
    }

    public String[] getParamArray()
    {
        return getIntent().getStringArrayExtra(EX_PARAM_STR);
    }

    public void showLoading(boolean bShow) {}
}
