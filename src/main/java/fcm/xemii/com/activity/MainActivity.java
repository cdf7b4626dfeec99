package fcm.xemii.com.activity;

import fcm.xemii.com.Const;

/**
 * The main screen: the web app in the same WebView screen as a sub window, at the url handed on
 * by IntroActivity (a tapped push's url), else at Const.WEB_URL.
 */
public class MainActivity extends SubWebActivity
{
    @Override
    public String[] getParamArray()
    {
        String szUrl= getParamStr();
        return new String[] { "", szUrl != null ? szUrl : Const.WEB_URL };
    }
}
