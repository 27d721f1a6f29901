/*
 * Drives the messaging screens through Robolectric: the new-message form reached from the main
 * activity's drawer, the user's message list, and the thread viewer with its reply fragment. The
 * helpers open a drawer entry and poll until the container holds a fragment of the wanted type
 * with a view, or they build a MessageViewerActivity_ from an intent carrying a "messageId" extra.
 * The tests then click views and compare screen text, toasts and dialogs with what the portal
 * reports when queried directly through B2Application.getApi(). Several tests destroy a screen
 * inside answersAfter or whilePortalFails blocks, so the screen is gone before its calls answer,
 * and they pass as long as nothing throws.
 */
package br.com.dalrevo.b2news;

import static br.com.dalrevo.b2news.ForumTest.findText;
import static br.com.dalrevo.b2news.ForumTest.pickImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.activities.MessageViewerActivity_;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.fragments.MessageFragment_;
import br.com.dalrevo.b2news.fragments.MessageListFragment_;
import br.com.dalrevo.b2news.fragments.MessageReplyFragment_;
import br.com.dalrevo.b2news.rest.model.Message;
import br.com.dalrevo.b2news.rest.model.MessageList;
import br.com.dalrevo.b2news.rest.model.MessageReply;
import br.com.dalrevo.b2news.rest.model.Notification;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Messages to the company, run as a user would against the stand-in portal. */
public class MessagesTest extends AppTestBase {

    /**
     * Clicks the drawer item whose text equals entry, then returns the fragment that has replaced
     * the container's content.
     */
    private static Fragment openFromDrawer(MainActivity main, String entry, Class<?> type) {
        findText(main.findViewById(R.id.nav_container), entry).performClick();
        // Both checks are needed: until the transaction commits, the container still holds the
        // previous fragment, and a new fragment has no view until it is created.
        waitFor(() -> type.isInstance(content(main)) && content(main).getView() != null);
        return content(main);
    }

    /**
     * The fragment now in the main activity's container, or null if there is none.
     */
    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_signup__framelayout_fragment_container);
    }

    /**
     * Returns the field so a caller can read it later, as the first send test does with the
     * subject to see the form reset.
     */
    private static EditText field(View form, int id, String text) {
        EditText field = form.findViewById(id);
        field.setText(text);
        return field;
    }

    /**
     * Unlike thread(), this waits until the message body text is non-empty, so callers start from
     * a loaded thread.
     */
    private static MessageViewerActivity_ openThread(int messageId) {
        Intent intent = MessageViewerActivity_.intent(RuntimeEnvironment.getApplication()).extra("messageId", messageId).get();
        MessageViewerActivity_ act = Robolectric.buildActivity(MessageViewerActivity_.class, intent).setup().get();
        waitFor(() -> act.findViewById(R.id.message_detail_text) != null
                && ((TextView) act.findViewById(R.id.message_detail_text)).length() > 0);
        return act;
    }

    /** The thread's screen, its calls sent and maybe not yet answered. */
    private static ActivityController<MessageViewerActivity_> thread(int messageId) {
        // Returns the controller rather than the activity so callers can drive its lifecycle
        // (pause, resume, stop, destroy) themselves.
        return Robolectric.buildActivity(MessageViewerActivity_.class, MessageViewerActivity_.intent(
                RuntimeEnvironment.getApplication()).extra("messageId", messageId).get()).setup();
    }

    /** The new message form, its category and texts filled in. */
    private static View filledForm(MainActivity main) {
        View form = openFromDrawer(main, "Nova mensagem", MessageFragment_.class).getView();
        MaterialBetterSpinner category = form.findViewById(R.id.message_content__spinner_category);
        // The adapter reaching four entries marks the categories as loaded; choosing position 2
        // before that could hit an empty adapter.
        waitFor(() -> category.getAdapter() != null && category.getAdapter().getCount() == 4);
        // Calls the listener directly with position 2 and id 2, which picks the third entry
        // without opening the dropdown; the view arguments are null.
        category.getOnItemClickListener().onItemClick(null, null, 2, 2);
        field(form, R.id.subject, "Monitor extra");
        field(form, R.id.message, "Preciso de um segundo monitor.");
        return form;
    }

    @Test
    public void newMessageWithCategoryExtraAndPicture() throws Exception {
        MainActivity main = startMain();
        View form = openFromDrawer(main, "Nova mensagem", MessageFragment_.class).getView();
        MaterialBetterSpinner category = form.findViewById(R.id.message_content__spinner_category);
        waitFor(() -> category.getAdapter() != null && category.getAdapter().getCount() == 4);
        assertEquals("Escolha a área e escreva sua mensagem.", ((TextView) form.findViewById(R.id.description)).getText().toString());
        assertEquals("Matrícula", ((EditText) form.findViewById(R.id.extra)).getHint().toString());

        category.getOnItemClickListener().onItemClick(null, null, 2, 2);
        field(form, R.id.extra, "4711");
        EditText subject = field(form, R.id.subject, "Monitor extra");
        field(form, R.id.message, "Preciso de um segundo monitor.");
        // A picture attached and then removed is not uploaded.
        form.findViewById(R.id.content_message_layout_photo_add).performClick();
        pickImage(main);
        assertEquals(View.VISIBLE, form.findViewById(R.id.content_message_layout_photo_view).getVisibility());
        form.findViewById(R.id.content_message__button_remove_photo).performClick();
        form.findViewById(R.id.content_message_send).performClick();
        // The test takes the subject being cleared as the end of the send; the toast and dialog
        // checks that follow depend on it.
        waitFor(() -> subject.length() == 0);
        assertEquals("Mensagem enviada!", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the progress dialog shown during the send, and its text shows that
        // no picture went up this time.
        assertEquals("Enviando…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // The second send keeps the picture, so its progress text names the image upload instead.
        field(form, R.id.subject, "Monitor extra (foto)");
        field(form, R.id.message, "Segue a foto da mesa.");
        form.findViewById(R.id.content_message_layout_photo_add).performClick();
        pickImage(main);
        form.findViewById(R.id.content_message_send).performClick();
        waitFor(() -> subject.length() == 0);
        assertEquals("Enviando imagem…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // After a send with a picture, the preview is hidden again.
        assertEquals(View.GONE, form.findViewById(R.id.content_message_layout_photo_view).getVisibility());

        // Counts the user's messages through the API rather than from the screen, so both sends
        // must have reached the portal.
        List<MessageList> mine = B2Application.getApi().getMessageService().listMessages().execute().body().getItems();
        assertEquals(3, mine.size());
    }

    @Test
    public void formChecksSubjectAndCategory() throws Exception {
        MainActivity main = startMain();
        View form = openFromDrawer(main, "Nova mensagem", MessageFragment_.class).getView();
        field(form, R.id.message, "Sem assunto nem categoria.");
        form.findViewById(R.id.content_message_send).performClick();
        assertEquals("Escolha uma categoria", ShadowToast.getTextOfLatestToast());
        assertEquals("Campo obrigatório", ((EditText) form.findViewById(R.id.subject)).getError().toString());
        assertNull(((EditText) form.findViewById(R.id.message)).getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void myMessagesListOpensThread() throws Exception {
        signIn("bruno", "bruno123");
        MainActivity main = startMain();
        View list = openFromDrawer(main, "Minhas mensagens", MessageListFragment_.class).getView();
        ListView rows = list.findViewById(android.R.id.list);
        // Waits for the list to load; this user has two messages, and the first row is expected to
        // be the vacation one.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Férias de julho", ((MessageList) rows.getAdapter().getItem(0)).getSubject());
        shadowOf(rows).performItemClick(0);
        Intent thread = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageViewerActivity_.class.getName(), thread.getComponent().getClassName());
        // Tapping row 0 opens the viewer on message id 1, the id of that first row.
        assertEquals(1, thread.getIntExtra("messageId", 0));
    }

    @Test
    public void threadShowsRepliesMarksReadAndHidesReplyWhenNotAllowed() throws Exception {
        signIn("bruno", "bruno123");
        MessageViewerActivity_ act = openThread(1);
        waitFor(() -> ((ListView) act.findViewById(android.R.id.list)).getAdapter().getCount() == 2);
        assertEquals("Posso dividir minhas férias em dois períodos?",
                ((TextView) act.findViewById(R.id.message_detail_text)).getText().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.fragment_new_message).getVisibility());
        int read = 0;
        for (Notification.NotificationBean.Notifications n : B2Application.getApi().getNotificationService()
                .listNotifications().execute().body().get_embedded().getList()) {
            // The notification's message id is a string, so it is compared with "1" and not with
            // the int id.
            if ("1".equals(n.getDescription().getMessageId()) && n.getReadDate() != null) {
                read++;
            }
        }
        assertEquals(1, read);

        MessageViewerActivity_ closed = openThread(3);
        // Thread 3 takes no replies, so its reply area ends up hidden once its data arrives.
        waitFor(() -> closed.findViewById(R.id.fragment_new_message).getVisibility() == View.GONE);
    }

    @Test
    public void replyReturnsToThreadWithTheReply() throws Exception {
        signIn("bruno", "bruno123");
        MessageViewerActivity_ act = openThread(1);
        waitFor(() -> ((ListView) act.findViewById(android.R.id.list)).getAdapter().getCount() == 2);
        // The new-reply button puts the reply fragment in the viewer's container; the wait covers
        // both the fragment swap and its text area existing.
        act.findViewById(R.id.message_detail_new).performClick();
        waitFor(() -> act.getSupportFragmentManager().findFragmentById(R.id.activity_message_viewer__container)
                instanceof MessageReplyFragment_ && act.findViewById(R.id.messageReply_textarea) != null);
        ((EditText) act.findViewById(R.id.messageReply_textarea)).setText("Vou combinar com meu gestor.");
        act.findViewById(R.id.messageReply_send).performClick();
        // After a send, the thread list comes back with three rows, the two earlier ones plus the
        // new reply.
        waitFor(() -> act.findViewById(android.R.id.list) != null
                && ((ListView) act.findViewById(android.R.id.list)).getAdapter().getCount() == 3);
        assertEquals("Mensagem enviada!", ShadowToast.getTextOfLatestToast());
        // Builds the view for position 2 straight from the adapter with no convertView, then reads
        // its reply text.
        TextView last = ((ListView) act.findViewById(android.R.id.list)).getAdapter()
                .getView(2, null, (ListView) act.findViewById(android.R.id.list)).findViewById(R.id.row_message_reply_text);
        assertEquals("Vou combinar com meu gestor.", last.getText().toString());
    }

    @Test
    public void threadLeftBeforeItsAnswersArrive() throws Exception {
        signIn("bruno", "bruno123");
        // Message 3 has no replies and takes none: its answers empty the list and hide the reply area.
        answersAfter(() -> thread(3).pause().stop().destroy());
        whilePortalFails(500, () -> {
            answersAfter(() -> thread(3).pause().stop().destroy());
            return null;
        });
        whilePortalFails(0, () -> {
            answersAfter(() -> thread(3).pause().stop().destroy());
            return null;
        });
    }

    @Test
    public void firstReplyToAnEmptyThreadShowsOnReturn() throws Exception {
        signIn("ana", "ana123");
        Message message = new Message();
        message.setSubject("Cadeira");
        message.setMessage("A minha está quebrada.");
        message.setCategoryId("2");
        String id = B2Application.getApi().getMessageService().create(message).execute().body().getId();
        ActivityController<MessageViewerActivity_> screen = thread(Integer.parseInt(id));
        View empty = screen.get().findViewById(R.id.empty_view);
        // A thread with no replies shows the empty view.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        MessageReply reply = new MessageReply();
        reply.setMessageId(id);
        reply.setMessage("Já pedi outra.");
        // The reply is added behind the screen's back, and pause then resume must bring it in: one
        // row, the swipe container shown, the empty view hidden.
        B2Application.getApi().getMessageReplyService().create(reply).execute();
        screen.pause().resume();
        ListView list = screen.get().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.message_details_swipe_container).getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void replyScreenLeftBeforeTheAnswer() throws Exception {
        signIn("bruno", "bruno123");
        // Each run builds a fresh thread 1 screen, opens the reply form, sends, and tears the
        // screen down at once, so the send's answer arrives after destroy.
        Runnable sendAndLeave = () -> {
            ActivityController<MessageViewerActivity_> screen = thread(1);
            screen.get().findViewById(R.id.message_detail_new).performClick();
            waitFor(() -> screen.get().findViewById(R.id.messageReply_textarea) != null);
            ((EditText) screen.get().findViewById(R.id.messageReply_textarea)).setText("Até amanhã.");
            screen.get().findViewById(R.id.messageReply_send).performClick();
            screen.pause().stop().destroy();
        };
        answersAfter(sendAndLeave);
        whilePortalFails(0, () -> {
            answersAfter(sendAndLeave);
            return null;
        });
    }

    @Test
    public void newMessageLeftBeforeTheAnswerIsStillSent() throws Exception {
        MainActivity main = startMain();
        View form = filledForm(main);
        // The send is followed at once by a move to the message list, replacing the form's
        // fragment before its answer.
        answersAfter(() -> {
            form.findViewById(R.id.content_message_send).performClick();
            openFromDrawer(main, "Minhas mensagens", MessageListFragment_.class);
        });
        // Checked through the API: leaving the form did not stop the message from being stored.
        assertEquals(2, B2Application.getApi().getMessageService().listMessages().execute().body().getItems().size());
    }

    @Test
    public void refusedPictureKeepsTheForm() throws Exception {
        MainActivity main = startMain();
        View form = filledForm(main);
        form.findViewById(R.id.content_message_layout_photo_add).performClick();
        pickImage(main);
        form.findViewById(R.id.content_message_send).performClick();
        Thread.sleep(500); // the message is created; its answer waits on the main looper
        whilePortalFails(500, () -> {
            waitFor(() -> main.getString(R.string.message_error_response).equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        // After the failure, the form keeps its subject and the picture preview, so the user can
        // send again.
        assertEquals("Monitor extra", ((EditText) form.findViewById(R.id.subject)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.content_message_layout_photo_view).getVisibility());
    }
}
