/*
 * Tests how a received FCM message becomes a notification: MyFirebaseMessagingService takes title,
 * body, url and imageUrl from the data, fills gaps from the notification payload, downloads the
 * picture, and posts a notification whose tap opens IntroActivity with the url as an extra. It
 * also covers PushManager's channel deletion and its background check. receive runs a fresh
 * service for each message and returns the last notification posted so far, or null when none has
 * been.
 */
package fcm.xemii.com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import fcm.xemii.com.activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    private final Application m_App= RuntimeEnvironment.getApplication();
    private final NotificationManager m_Manager= m_App.getSystemService(NotificationManager.class);
    private Notification receive(Bundle bundle)
    {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        List<Notification> list= shadowOf(m_Manager).getAllNotifications();
        // A push that posts nothing leaves an earlier notification as the last one, so null only
        // means nothing was posted at all in this test.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static Bundle data(String... arrKeyValue)
    {
        Bundle bundle= new Bundle();
        // Arguments are read as key, value pairs.
        for(int i= 0; i < arrKeyValue.length; i+= 2)
            bundle.putString(arrKeyValue[i], arrKeyValue[i + 1]);
        return bundle;
    }

    private static Intent tapIntent(Notification n)
    {
        // The saved intent is the one the notification's PendingIntent fires when tapped.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void dataPushPostsNotificationOpeningIntroWithUrlAndPicture() throws Exception
    {
        byte[] png= Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOQLLsEAAINAWJE/stjAAAAAElFTkSuQmCC");
        // Port 0 lets the system pick a free port, which is then read back into the imageUrl.
        HttpServer server= HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);   // the image host, on loopback
        server.createContext("/pic.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        Notification n;
        try
        {
            n= receive(data("title", "새 글", "body", "내용", "url", "https://app.example/board/7",
                            "imageUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png"));
        }
        finally
        {
            // The server is gone after receive, yet the picture is present below, so the download
            // finished inside onMessageReceived.
            server.stop(0);
        }
        assertEquals("새 글", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("내용", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(IntroActivity.class.getName(), tapIntent(n).getComponent().getClassName());
        assertEquals("https://app.example/board/7", tapIntent(n).getStringExtra("url"));

        receive(data("title", "다음 글", "body", "내용", "url", "https://app.example/board/8"));
        // Reading the first notification's intent again after a second push checks that each push
        // keeps its own url rather than sharing one updated intent.
        assertEquals("https://app.example/board/7", tapIntent(n).getStringExtra("url"));   // each tap opens its own push's url
    }

    @Test
    public void notificationPayloadFillsWhatDataLacks()
    {
        // With gcm.n.e set, RemoteMessage exposes the gcm.n.* keys as its notification payload;
        // the data title wins, and the missing data body is taken from gcm.n.body.
        Notification n= receive(data("title", "데이터 제목", "gcm.n.e", "1", "gcm.n.title", "알림 제목", "gcm.n.body", "알림 내용"));
        assertEquals("데이터 제목", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("알림 내용", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushWithoutBodyPostsNothingAndShortUrlOrUnloadableImageCountAsAbsent()
    {
        // A title with no body posts nothing.
        assertNull(receive(data("title", "제목만")));

        // The url "http" is treated as absent, as is an image on port 1 that cannot be loaded, and
        // the notification is still posted without either.
        Notification n= receive(data("title", "제목", "body", "내용", "url", "http", "imageUrl", "http://127.0.0.1:1/pic.png"));
        assertFalse(tapIntent(n).hasExtra("url"));
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void deleteChannelRemovesOnlyPushChannel()
    {
        PushManager.showNotification(m_App, "제목", "내용", null, new Intent(m_App, IntroActivity.class));
        PushManager.deleteChannel(m_App);
        assertNull(m_Manager.getNotificationChannel("push"));
        // Only the "push" channel goes; the other channel and the System group stay.
        assertNotNull(m_Manager.getNotificationChannel("default_channel_id"));
        assertNotNull(m_Manager.getNotificationChannelGroup("System"));
    }

    @Test
    public void appIsInBackgroundUnlessForegroundProcessListsItsPackage()
    {
        // The app counts as foreground only when a process marked IMPORTANCE_FOREGROUND lists its
        // package anywhere in pkgList; VISIBLE is not enough.
        ActivityManager.RunningAppProcessInfo info= new ActivityManager.RunningAppProcessInfo();
        info.pkgList= new String[] { "other.app", m_App.getPackageName() };
        shadowOf(m_App.getSystemService(ActivityManager.class)).setProcesses(List.of(info));

        info.importance= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        assertTrue(PushManager.isAppIsInBackground(m_App));
        info.importance= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertFalse(PushManager.isAppIsInBackground(m_App));
        info.pkgList= new String[] { "other.app" };
        assertTrue(PushManager.isAppIsInBackground(m_App));
    }
}
