/*
 * Drives the main screen's notification list under Robolectric and checks it against the
 * notification service. Each test starts the main activity, calls loadNotifications, and reaches
 * the ListView through list. The helpers item, unreadMark and indexOf then read rows back by
 * adapter position. A row's state is checked in two ways: the bean's read date, and the visibility
 * of its row_notification_unread view. unreadMark rebuilds that view from the adapter, so it
 * reflects the data rather than a child view that may not have been refreshed yet.
 */
package br.com.dalrevo.b2news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import android.webkit.WebView;

import br.com.dalrevo.b2news.activities.EventActivity_;
import br.com.dalrevo.b2news.activities.ForumPostViewerActivity_;
import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.activities.MessageViewerActivity_;
import br.com.dalrevo.b2news.activities.NewsActivity_;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.model.Notification;
import br.com.dalrevo.b2news.rest.model.Notification.NotificationBean.Notifications.Description;
import br.com.dalrevo.b2news.rest.service.NotificationService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Function;

/** The notification list, opening one, read marks and the unread count. */
public class NotificationListTest extends AppTestBase {

    /**
     * Taken from the B2Application API object, so the test lists and marks notifications through
     * the service that object exposes.
     */
    private final NotificationService service = B2Application.getApi().getNotificationService();

    @Test
    public void listTellsUnreadFromRead() throws Exception {
        signIn("ana", "ana123");
        // The whole list is fetched before the screen loads so the wait below can compare counts.
        // A null body or missing _embedded would throw here.
        List<Notification.NotificationBean.Notifications> all = service.listNotifications().execute().body().get_embedded().getList();
        // Marking the first notification read on the server before loadNotifications means row 0
        // must show as read and row 1 as unread, provided the screen keeps the service's order.
        service.readNotification(all.get(0).getNotificationuserId()).execute();
        MainActivity main = startMain();
        main.loadNotifications();
        ListView list = list(main);
        // Beyond matching the count, at least two row views must exist before rows 0 and 1 are
        // inspected.
        waitFor(() -> list.getCount() == all.size() && list.getChildCount() > 1);
        // A read row hides its mark with INVISIBLE, not GONE, so the assertion pins that exact
        // constant.
        assertEquals(View.INVISIBLE, unreadMark(list, 0));
        assertEquals(View.VISIBLE, unreadMark(list, 1));
    }

    @Test
    public void tapMarksReadAndOpensTarget() throws Exception {
        MainActivity main = startMain();
        main.loadNotifications();
        ListView list = list(main);
        waitFor(() -> list.getCount() > 0);
        // Each call taps the first notification whose description carries that kind of id and
        // expects the matching screen. The extra keys differ per screen: news_id, event_id,
        // messageId, post_id.
        opens(main, list, Description::getNewsId, NewsActivity_.class, "news_id");
        opens(main, list, Description::getEventId, EventActivity_.class, "event_id");
        opens(main, list, Description::getMessageId, MessageViewerActivity_.class, "messageId");
        opens(main, list, Description::getPostId, ForumPostViewerActivity_.class, "post_id");

        // A page notification starts no activity. Instead it shows a page_webview inside the main
        // activity, loaded from the API base URL plus "page/beneficios".
        int page = indexOf(list, Description::getPage);
        list.performItemClick(list.getChildAt(page), page, 0);
        waitFor(() -> item(list, page).getReadDate() != null && main.findViewById(R.id.page_webview) != null);
        assertEquals(B2Application.getApi().getBaseUrl() + "page/beneficios",
                shadowOf((WebView) main.findViewById(R.id.page_webview)).getLastLoadedUrl());
    }

    /** Taps the first notification that points at target: it opens screen with the id and turns read. */
    private static void opens(MainActivity main, ListView list, Function<Description, String> target, Class<?> screen, String extra) {
        // indexOf throws an AssertionError if no loaded notification has this id, so every target
        // must appear in the loaded list.
        int i = indexOf(list, target);
        list.performItemClick(list.getChildAt(i), i, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The description holds the id as a String, but the expected value is the parsed Integer.
        // For example, a newsId of "7" requires the extra to be the int 7; a String extra would
        // fail the comparison.
        assertEquals(Integer.parseInt(target.apply(item(list, i).getDescription())), opened.getExtras().get(extra));
        // Being marked read is checked only after the screen is opened, and both the bean's read
        // date and the row mark must change.
        waitFor(() -> item(list, i).getReadDate() != null && unreadMark(list, i) == View.INVISIBLE);
    }

    @Test
    public void markAllReadClearsTheUnreadCount() throws Exception {
        MainActivity main = startMain();
        // Waiting for a positive unread count first means the later check for zero shows a real
        // change.
        waitFor(() -> main.getUnreadCount() > 0);
        main.loadNotifications();
        ListView list = list(main);
        waitFor(() -> list.getCount() > 0);
        main.findViewById(R.id.fragment_notification_list__button_markasread).performClick();
        // Both the activity's counter and the first bean's read date must update before the rows
        // are inspected.
        waitFor(() -> main.getUnreadCount() == 0 && item(list, 0).getReadDate() != null);
        // Only the laid-out children (getChildCount) are checked, not every adapter row
        // (getCount).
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
        // The target is a news notification, whose tap would otherwise open NewsActivity_ and mark
        // the row read.
        int news = indexOf(list, Description::getNewsId);
        // The block returns null only because whilePortalDown takes a value-returning lambda.
        whilePortalDown(() -> {
            list.performItemClick(list.getChildAt(news), news, 0);
            // The unknown-error toast is how the screen reports the failed read call.
            waitFor(() -> main.getString(R.string.message_error_unknown).equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        // The failed call must leave both the bean's read date and the row's mark unchanged.
        assertNull(item(list, news).getReadDate());
        assertEquals(View.VISIBLE, unreadMark(list, news));
    }

    @Test
    public void listLeftBeforeAFailedAnswer() throws Exception {
        // The same scenario runs once for each status value, each round signing in and starting a
        // fresh main activity.
        for (int status : new int[] {500, 0}) {
            signIn("ana", "ana123");
            MainActivity main = startMain();
            whilePortalFails(status, () -> {
                answersAfter(() -> {
                    main.loadNotifications();
                    list(main);
                    // The activity is paused, stopped and destroyed inside answersAfter's block.
                    // With no assertions, the test fails only if handling the failed answer
                    // afterwards throws.
                    mainController.pause().stop().destroy();
                });
                return null;
            });
        }
    }

    private static ListView list(MainActivity main) {
        // Opens the notification screen through NewsFeedTest.open with a null argument; the list
        // is its android.R.id.list.
        View screen = NewsFeedTest.open(main, null);
        return screen.findViewById(android.R.id.list);
    }

    private static Notification.NotificationBean.Notifications item(ListView list, int position) {
        return (Notification.NotificationBean.Notifications) list.getItemAtPosition(position);
    }

    private static int unreadMark(ListView list, int position) {
        // Passing a null convertView makes the adapter build a fresh row for the position, so the
        // mark reflects the current bean even for rows not on screen.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.row_notification_unread).getVisibility();
    }

    /**
     * Scans every adapter row in order and returns the first whose description getter yields a
     * non-null id.
     */
    private static int indexOf(ListView list, Function<Description, String> target) {
        for (int i = 0; i < list.getCount(); i++) {
            if (target.apply(item(list, i).getDescription()) != null) {
                return i;
            }
        }
        throw new AssertionError("no such notification");
    }
}
