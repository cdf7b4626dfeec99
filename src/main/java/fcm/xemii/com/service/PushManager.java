/*
 * Builds and posts system notifications that open a caller-supplied intent when tapped.
 * showNotification is the direct path: on API 26+ it ensures a default channel, wraps the intent
 * in a PendingIntent, optionally downloads a big picture on the calling thread, and posts under a
 * timestamp-derived id. A second path uses the "push" channel set up by createChannel: the
 * generatePictureStyleNotification task downloads the image in the background, and its completion
 * callback passes the bitmap to __sendNotification. isAppIsInBackground reports whether any
 * foreground process belongs to this package.
 */
package fcm.xemii.com.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import fcm.xemii.com.R;
import fcm.xemii.com.util.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class PushManager {
    /**
     * Channel id shared by createChannel, deleteChannel and __sendNotification; on API 26+ a
     * notification built for an id with no existing channel is not shown.
     */
    private final static String CHANNEL = "push";
    private final static String GROUP_TED_PARK = "System";


    /**
     * Uses NotificationChannel APIs without a version check, so callers must invoke it only on API
     * 26 or later. The group is registered before the channel that references it.
     */
    @SuppressLint("WrongConstant")
    public static void createChannel(Context ctx){
        NotificationChannelGroup group1 = new NotificationChannelGroup(GROUP_TED_PARK, GROUP_TED_PARK);
        getManager(ctx).createNotificationChannelGroup(group1);

        NotificationChannel channelMessage = new NotificationChannel(CHANNEL, "알림", NotificationManager.IMPORTANCE_HIGH);
        channelMessage.setGroup(GROUP_TED_PARK);
        channelMessage.setLightColor(Color.GREEN);
        // On the lock screen the notification appears but its contents are hidden.
        channelMessage.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager(ctx).createNotificationChannel(channelMessage);
    }



    private static NotificationManager getManager(Context ctx){
        return ((NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Removes only the "push" channel; the group created alongside it stays registered.
     */
    public static void deleteChannel(Context ctx){
        getManager(ctx).deleteNotificationChannel(CHANNEL);
    }


    /**
     * Starts from true and flips to false only when some process at foreground importance lists
     * this package in its package list; no match anywhere leaves it reporting background.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }

    /**
     * Builds with the platform builder rather than the compat one, so the channel is passed to the
     * constructor only on API 26+. Older devices rely on the priority and defaults set below. A
     * null bitmap yields a plain text notification.
     */
    private static void __sendNotification(Context ctx, String title, String message, Bitmap bmp, Intent target) {

        Log.d("xemii", "4.sendNotification:"+title);

        Notification.Builder notificationBuilder;

        // Android 8.0 버전 체크
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // "Oreo" (API 26) 이상
            notificationBuilder = new Notification.Builder(ctx, CHANNEL);
        } else {
            notificationBuilder = new Notification.Builder(ctx);
        }

        // 기본 빌더 설정 (Channel 지정은 Notification.Builder 생성자에서 한 번만 수행)
        notificationBuilder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher) // 상태 표시줄 아이콘
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOnlyAlertOnce(true)
                .setOngoing(false)
                .setWhen(System.currentTimeMillis());

        // 이미지가 있을 경우 BigPictureStyle 적용
        if( bmp != null ) {
            Log.d("xemii", "5.bmp check:"+title);
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                bigPictureStyle.bigPicture(bmp);
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(message);
                notificationBuilder.setStyle(bigPictureStyle);

        }

        // PendingIntent 설정 (Context 관련 오류 방지를 위해 getApplicationContext() 권장)
        PendingIntent pendingIntent = PendingIntent.getActivity(
                ctx.getApplicationContext(),
                0,
                target,
                PendingIntent.FLAG_ONE_SHOT // Android 12 이상 대응을 위해 FLAG_IMMUTABLE 권장
        );
        notificationBuilder.setContentIntent(pendingIntent);

        // 알림 실행
        Notification notification = notificationBuilder.build();
        // 고유한 ID를 위해 System.currentTimeMillis() 사용
        getManager(ctx).notify((int) System.currentTimeMillis(), notification);
    }


    /**
     * Uses its own "default_channel_id" channel rather than the "push" channel. Re-creating an
     * existing channel id on every call does not add a second channel.
     */
    public static void showNotification(Context context, String title, String body, String imageUrl, Intent targetIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 1. Oreo (API 26) 이상 채널 생성
        String channelId = "default_channel_id";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "기본 채널", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // 2. PendingIntent 설정 (Android 12 이상은 FLAG_IMMUTABLE 필수)
        // 알림마다 다른 요청 코드를 써야 앞선 알림의 extras 가 덮어써지지 않는다.
        int nId = (int) System.currentTimeMillis();
        // nId serves both as request code and notification id, so each tap carries its own extras.
        // FLAG_UPDATE_CURRENT replaces extras of any matching pending intent, and FLAG_IMMUTABLE
        // is added on API 31+.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, nId, targetIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT
        );

        // 3. 알림 빌더 시작
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher) // 알림창 작은 아이콘 (필수)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // 4. 이미지 처리 (BigPictureStyle)
        if (imageUrl != null) {
            // The download blocks the calling thread. A malformed URL or I/O failure is only
            // logged, and the notification is still posted without a picture.
            try {
                URL url = new URL(imageUrl);
                // 비동기 처리를 안 하면 메인 스레드에서 실행될 수 있으므로 주의
                try (InputStream in = url.openConnection().getInputStream()) {
                    Bitmap bigPicture = BitmapFactory.decodeStream(in);
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPicture));
                }
            } catch (Exception e) {
                Log.e("NOTI", "이미지 로딩 실패: " + e.getMessage());
            }
        }

        // 5. 알림 띄우기
        notificationManager.notify(nId, builder.build());
    }

    /**
     * Holds the notification arguments in fields because doInBackground ignores its varargs. It
     * downloads the image off the main thread; onPostExecute then runs on the main thread and
     * posts through __sendNotification. A null result from a failed download still produces a
     * text-only notification.
     */
    private static class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String title;
        private String message;
        private String imageUrl;
        private Intent target;

        public generatePictureStyleNotification(Context context, String title, String message, String imageUrl, Intent target) {
            super();
            this.mContext = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
            this.target = target;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Log.d("xemii:", "imageUrl:" + imageUrl);
            InputStream in;
            try {
                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                return BitmapFactory.decodeStream(in);

            } catch (MalformedURLException e) {
                Trace.e(e);
            } catch (IOException e) {
                Trace.e(e);
            }
            // Reached after either caught exception.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            Log.d("xemii:", "onPostExecute:" + result);
            __sendNotification(mContext, title, message, result, target);
        }
    }
}
