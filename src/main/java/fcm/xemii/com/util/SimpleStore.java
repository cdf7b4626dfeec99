/*
 * Saves and reads string values in one app-private preferences file. The file is opened on first
 * use and cached in a static field shared by both methods.
 */
package fcm.xemii.com.util;

import android.content.Context;
import android.content.SharedPreferences;

import fcm.xemii.com.FckD;

public class SimpleStore {
    static private SharedPreferences m_Pref = null;

    static private void open() {
        if (m_Pref == null) {
            m_Pref = FckD.getAppContext().getSharedPreferences("global_store", Context.MODE_PRIVATE);
        }
    }

    static public void save(String _key, String _value) {
        open();
        SharedPreferences.Editor editor = m_Pref.edit();
        editor.putString(_key, _value);
        // commit writes synchronously and blocks until the value is persisted.
        editor.commit();
    }

    static public String get(String _key) {
        open();
        // A key never saved comes back as an empty string, not null.
        return m_Pref.getString(_key, "");
    }
}
