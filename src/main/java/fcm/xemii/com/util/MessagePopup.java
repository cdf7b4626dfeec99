/*
 * Shows a modal message dialog with a confirm button and a cancel button, each with a
 * caller-supplied label and click handler.
 */
package fcm.xemii.com.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessagePopup {

    public static void show(Context context, String msg, String yesTitle,  DialogInterface.OnClickListener confirmClickListener, String cancelTitle, DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // 다이얼로그 메시지 설정
        alertDialogBuilder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(yesTitle, confirmClickListener)
                .setNegativeButton(cancelTitle, cancelClickListener);
        // 다이얼로그 생성
        AlertDialog alertDialog = alertDialogBuilder.create();

        // 다이얼로그 보여주기
        alertDialog.show();

    }

}
