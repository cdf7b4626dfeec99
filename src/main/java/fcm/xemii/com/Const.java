/*
 * Holds app-wide constants: a logging switch, the server base address with the page and
 * token-registration URLs built from it, and key names for stored and passed values.
 */
package fcm.xemii.com;

public class Const
{
    // web url
    public static final boolean SHOW_LOG= false;
    public static final String DOMAIN= "https://app.example";
    public static final String WEB_URL= DOMAIN + "/call_type/type/app";
    public static final String TOKEN_REG_URL= DOMAIN + "/api/register/";



    // WEB Parameter
    public static final String FB_TOKEN= "token";
    public static final String PARAM_URL= "url";

}
