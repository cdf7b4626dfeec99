/*
 * Turns each incoming push message into a tapped-to-open notification and keeps the latest
 * registration token. onMessageReceived reads title, body, imageUrl and url from the data payload
 * first. Only title or body that are still missing are taken from the notification payload. Image
 * and link values under five characters are dropped. A notification is posted through
 * PushManager.showNotification only when both title and body end up non-null. onNewToken saves
 * each new token through SimpleStore.
 */
package fcm.xemii.com.service;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fcm.xemii.com.Const;
import fcm.xemii.com.activity.IntroActivity;
import fcm.xemii.com.util.SimpleStore;
import fcm.xemii.com.util.Trace;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = null;
        String body = null;
        String imageUrl = null;
        String url = null;

        // 1. 추출: 데이터와 노티 분리
        Map<String, String> data = remoteMessage.getData();
        if (data != null && !data.isEmpty()) {
            title = data.get("title");
            body = data.get("body");
            imageUrl = data.get("imageUrl");
            // A value of four characters or fewer, such as an empty string, is turned into null so
            // that PushManager makes no image download attempt for it.
            if (imageUrl != null && imageUrl.length() < 5) imageUrl = null;
            url = data.get("url");
        }

        // 데이터에서 못 찾았다면 알림(Notification) 객체 확인
        if ((title == null || body == null) && remoteMessage.getNotification() != null) {
            if (title == null) title = remoteMessage.getNotification().getTitle();
            if (body == null) body = remoteMessage.getNotification().getBody();
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("FCM", "Received title: " + title + ", body: " + body);
        }

        // 잘못된 URL 처리
        if (imageUrl != null && imageUrl.length() < 5) imageUrl = null;
        if (url != null && url.length() < 5) url = null;

        // 2. 인텐트 설정 (클릭 시 이동)
        Intent intent = new Intent(this, IntroActivity.class);
        // With both flags, an IntroActivity already at the top of the task receives the intent
        // instead of a second instance being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (url != null) {
            intent.putExtra(Const.PARAM_URL, url);
        }

        // 3. 제목과 내용이 모두 있을 때만 알림 표시
        if (title != null && body != null) {
            try {
                PushManager.showNotification(
                        this,
                        title,
                        body,
                        imageUrl,
                        intent
                );
            } catch (Exception e) {
                // Any failure while building or posting the notification, including the image
                // download, is caught here so it never escapes the messaging callback.
                Log.e("FCM_ERROR", "푸시 표시 중 오류 발생: " + e.getMessage(), e);
            }
        } else {
            Log.e("FCM", "알림 데이터(title/body)가 누락되어 표시되지 않았습니다.");
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Trace.e("NEW_TOKEN : " + token);
        Log.d("NEW_TOKEN : ", token);
        // Kept under Const.FB_TOKEN, the key tokenRegister reads it back with.
        SimpleStore.save(Const.FB_TOKEN, token);
    }
}
