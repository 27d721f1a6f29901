package br.com.dalrevo.b2news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import br.com.dalrevo.b2news.activities.EventActivity_;
import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.activities.NewsActivity_;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.B2Api;
import br.com.dalrevo.b2news.rest.model.AuthResponse;
import br.com.dalrevo.b2news.rest.model.Notification;
import br.com.dalrevo.b2news.rest.service.NotificationService;

import org.junit.Test;

import java.util.List;

/** Issue 11: the notification list, opening one, read marks and the unread count. */
public class NotificationListTest extends AppTestBase {

    private final NotificationService service = B2Application.getApi().getNotificationService();

    @Test
    public void listTellsUnreadFromRead() throws Exception {
        signIn("ana", "ana123");
        List<Notification.NotificationBean.Notifications> all = service.listNotifications().execute().body().get_embedded().getList();
        service.readNotification(all.get(0).getNotificationuserId()).execute();
        MainActivity main = startMain();
        main.loadNotifications();
        ListView list = list(main);
        waitFor(() -> list.getCount() == all.size() && list.getChildCount() > 1);
        assertEquals(View.INVISIBLE, unreadMark(list, 0));
        assertEquals(View.VISIBLE, unreadMark(list, 1));
    }

    @Test
    public void tapMarksReadAndOpensTarget() throws Exception {
        MainActivity main = startMain();
        main.loadNotifications();
        ListView list = list(main);
        waitFor(() -> list.getCount() > 0);
        int news = indexOf(list, "news");
        list.performItemClick(list.getChildAt(news), news, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals(Integer.parseInt(item(list, news).getDescription().getNewsId()), opened.getIntExtra("news_id", 0));
        waitFor(() -> item(list, news).getReadDate() != null && unreadMark(list, news) == View.INVISIBLE);

        int event = indexOf(list, "event");
        list.performItemClick(list.getChildAt(event), event, 0);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(EventActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals(Integer.parseInt(item(list, event).getDescription().getEventId()), opened.getExtras().get("event_id"));
    }

    @Test
    public void markAllReadClearsTheUnreadCount() throws Exception {
        MainActivity main = startMain();
        waitFor(() -> main.getUnreadCount() > 0);
        main.loadNotifications();
        ListView list = list(main);
        waitFor(() -> list.getCount() > 0);
        main.findViewById(R.id.fragment_notification_list__button_markasread).performClick();
        waitFor(() -> main.getUnreadCount() == 0 && item(list, 0).getReadDate() != null);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.INVISIBLE, unreadMark(list, i));
        }
    }

    @Test
    public void refusedReadLeavesRowUnread() throws Exception {
        MainActivity main = startMain();
        main.loadNotifications();
        ListView list = list(main);
        waitFor(() -> list.getCount() > 0);
        AuthResponse stale = B2Api.gson().fromJson("{\"access_token\":\"expired\"}", AuthResponse.class);
        B2Application.getSessionHandler().setAuth(stale);
        int news = indexOf(list, "news");
        list.performItemClick(list.getChildAt(news), news, 0);
        shadowOf(main).getNextStartedActivity();
        // The refusal changes nothing on screen, so give the portal a moment to answer.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertNull(item(list, news).getReadDate());
        assertEquals(View.VISIBLE, unreadMark(list, news));
    }

    private static ListView list(MainActivity main) {
        View screen = NewsFeedTest.open(main, null);
        return screen.findViewById(android.R.id.list);
    }

    private static Notification.NotificationBean.Notifications item(ListView list, int position) {
        return (Notification.NotificationBean.Notifications) list.getItemAtPosition(position);
    }

    private static int unreadMark(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.row_notification_unread).getVisibility();
    }

    private static int indexOf(ListView list, String target) {
        for (int i = 0; i < list.getCount(); i++) {
            Notification.NotificationBean.Notifications.Description d = item(list, i).getDescription();
            if ("news".equals(target) ? d.getNewsId() != null : d.getEventId() != null) {
                return i;
            }
        }
        throw new AssertionError("no " + target + " notification");
    }
}
