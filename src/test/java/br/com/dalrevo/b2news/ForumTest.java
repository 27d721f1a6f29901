/*
 * Drives the forum screens as a signed-in user would. The tests cover the post list from the
 * drawer with its category and order filters, and the post viewer with author, files, threaded
 * replies, likes and deletion. They also cover creating a post with users to notify, editing and
 * removing it, and uploading an image. Helpers read texts by id, count reply rows in the post's
 * TableLayout and measure each row's indentation by its left margin. Because loading is
 * asynchronous, each step polls with waitFor for the expected state. The last tests destroy
 * screens before their answers arrive and check the error toasts.
 */
package br.com.dalrevo.b2news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.activities.ForumActivity;
import br.com.dalrevo.b2news.activities.ForumPostViewerActivity_;
import br.com.dalrevo.b2news.activities.ImageViewerActivity_;
import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.rest.model.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** The forum, run as a user would against the stand-in portal. */
public class ForumTest extends AppTestBase {

    /**
     * Like DrawerTest's search, but contentEquals compares against the CharSequence directly. It
     * is package-private so other tests can reuse it, and it returns null when no view matches.
     */
    static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the image picker that the screen started with a small PNG. */
    static void pickImage(Activity act) throws Exception {
        // An 8x8 RGB PNG is encoded in the JVM with ImageIO and registered for a content URI, so
        // any resolver read of that URI returns these bytes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri uri = Uri.parse("content://test/photo.png");
        shadowOf(act.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Takes the activity the screen started for a result, checks that it is a GET_CONTENT
        // picker, and answers RESULT_OK with the URI. It must therefore run after the screen has
        // launched the picker.
        ShadowActivity.IntentForResult picker = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(act).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * A null root or a missing view gives null instead of throwing, so waitFor conditions can poll
     * before the view exists.
     */
    private static String text(View root, int id) {
        View v = root == null ? null : root.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static String text(Activity act, int id) {
        return text(act.getWindow().getDecorView(), id);
    }

    private static void type(Activity act, int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    private static void click(Activity act, int id) {
        act.findViewById(id).performClick();
    }

    private static TableLayout table(Activity act) {
        return act.findViewById(R.id.fragment_post_reply_container);
    }

    /**
     * Returns -1 while the reply table is not inflated, unlike 0 for an empty table, so waiting
     * for more than zero rows also waits for inflation.
     */
    private static int rows(Activity act) {
        return table(act) == null ? -1 : table(act).getChildCount();
    }

    private static View row(Activity act, int i) {
        return table(act).getChildAt(i);
    }

    /**
     * A reply's depth shows as the left margin of its row container, which the tests compare as
     * multiples.
     */
    private static int indent(Activity act, int i) {
        return ((ViewGroup.MarginLayoutParams) row(act, i).findViewById(R.id.row_post_reply_linearLayout_container)
                .getLayoutParams()).leftMargin;
    }

    private static ForumPostViewerActivity_ viewer(Intent intent) {
        return Robolectric.buildActivity(ForumPostViewerActivity_.class, intent).setup().get();
    }

    /**
     * Waits for at least one reply row, so this only suits posts that have replies.
     */
    private ForumPostViewerActivity_ openPost(int postId) {
        ForumPostViewerActivity_ act = viewer(ForumPostViewerActivity_.intent(RuntimeEnvironment.getApplication())
                .extra("post_id", postId).get());
        waitFor(() -> rows(act) > 0);
        return act;
    }

    /**
     * The list adapter's items are post beans; the topic is read from them directly.
     */
    private static String topic(ListView list, int i) {
        return ((Post.PostBean.Posts) list.getAdapter().getItem(i)).getTopic();
    }

    @Test
    public void postListFromDrawerSwitchesCategoryAndOrder() throws Exception {
        MainActivity main = startMain();
        findText(main.findViewById(R.id.nav_container), "Geral").performClick();
        // The drawer entry starts the forum screen through an intent, which is replayed here to
        // build it.
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = forum.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Geral", forum.getTitle().toString());
        assertEquals("Prazo do recadastramento", topic(list, 0));

        // Clicking the filter text reveals the order spinner. Selection 1 reverses the order and
        // labels the filter "Mais antigos".
        click(forum, R.id.forum_posts_filter_text);
        ((Spinner) forum.findViewById(R.id.fragment_post_list_filter)).setSelection(1);
        waitFor(() -> "Estacionamento da nova sede".equals(topic(list, 0)));
        assertEquals("Mais antigos", text(forum, R.id.forum_posts_filter_text));

        // Changing the category reloads the list, here to 2 posts, and updates the screen title.
        click(forum, R.id.fragment_post_list_change_categories);
        ((Spinner) forum.findViewById(R.id.fragment_post_list_spinner_change_categories)).setSelection(1);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Sugestões", forum.getTitle().toString());
        assertEquals("Bicicletário na entrada", topic(list, 0));

        // Clicking the first item opens the viewer with that post's id, 4 here, as post_id.
        shadowOf(list).performItemClick(0);
        Intent post = shadowOf(forum).getNextStartedActivity();
        assertEquals(ForumPostViewerActivity_.class.getName(), post.getComponent().getClassName());
        assertEquals(4, post.getIntExtra("post_id", 0));
    }

    @Test
    public void listErrorShowsSnackbarAndRetryLoads() throws Exception {
        signIn("ana", "ana123");
        // Loaded while the portal is down, the list shows both the retry action and the load error
        // message. The activity is returned out of the block so the retry happens afterwards.
        ForumActivity forum = whilePortalDown(() -> {
            ForumActivity f = Robolectric.buildActivity(ForumActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ForumActivity.class).putExtra("category_id", 1)).setup().get();
            waitFor(() -> findText(f.getWindow().getDecorView(), "Tentar novamente") != null);
            assertNotNull(findText(f.getWindow().getDecorView(), "Não foi possível carregar a lista."));
            return f;
        });
        // The session is established again before retry; the list must then load all 3 posts.
        signIn("ana", "ana123");
        findText(forum.getWindow().getDecorView(), "Tentar novamente").performClick();
        ListView list = forum.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void postShowsAuthorFilesAndThreadedReplies() throws Exception {
        signIn("ana", "ana123");
        ForumPostViewerActivity_ act = openPost(1);
        assertEquals("Ana Souza", text(act, R.id.fragment_post_textView_name));
        // Only the time is fixed here; the date part is matched as digits only.
        assertTrue(text(act, R.id.fragment_post_textView_date).matches("\\d\\d/\\d\\d/\\d{4} 10:00"));
        assertEquals("Estacionamento da nova sede", text(act, R.id.fragment_post_textView_topic));
        // The file count is shown in parentheses, and viewing the file starts the image viewer.
        assertEquals("(1)", text(act, R.id.forum_post_files_qtd));
        assertEquals("mapa-estacionamento.png", text(act, R.id.row_post_file_view_name));
        click(act, R.id.row_post_file_button_view);
        Intent image = shadowOf(act).getNextStartedActivity();
        assertEquals(ImageViewerActivity_.class.getName(), image.getComponent().getClassName());

        // Depth-first and indented by level: reply 1, its reply 2, that one's reply 3, then reply 4.
        String[] replies = {"Visitantes também podem usar o subsolo?", "Sim, com cadastro na recepção.",
                "O cadastro vale por um dia.", "Obrigada pelo mapa!"};
        // Four rows, one per reply, in the order given by the array above.
        assertEquals(4, rows(act));
        // Ana liked reply 1 only; the others come with liked "0".
        assertEquals(R.drawable.ic_like, shadowOf(((ImageView) row(act, 0).findViewById(R.id.row_post_reply_likes_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_not_liked, shadowOf(((ImageView) row(act, 1).findViewById(R.id.row_post_reply_likes_icon)).getDrawable()).getCreatedFromResId());
        for (int i = 0; i < 4; i++) {
            assertEquals(replies[i], text(row(act, i), R.id.row_post_reply_text));
        }
        // The margin grows with depth: level 1 is positive, level 2 is double level 1, and reply 4
        // returns to reply 1's margin at level 0.
        assertTrue(indent(act, 1) > 0 && indent(act, 2) == 2 * indent(act, 1) && indent(act, 3) == indent(act, 0));
    }

    @Test
    public void likeTogglesAndAuthorDeletesReply() throws Exception {
        signIn("ana", "ana123");
        ForumPostViewerActivity_ act = openPost(1);
        View first = row(act, 0);
        ImageView like = first.findViewById(R.id.row_post_reply_likes_icon);
        // Each like click is a server round trip, so the count is polled: 1 goes to 0 with the
        // not-liked icon, then back to 1 with the liked icon.
        assertEquals("1", text(first, R.id.row_post_reply_likes_count));
        like.performClick();
        waitFor(() -> "0".equals(text(first, R.id.row_post_reply_likes_count)));
        assertEquals(R.drawable.ic_not_liked, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        waitFor(() -> "1".equals(text(first, R.id.row_post_reply_likes_count)));
        assertEquals(R.drawable.ic_like, shadowOf(like.getDrawable()).getCreatedFromResId());

        // Only ana's own reply, the second row, can be deleted.
        assertEquals(View.GONE, first.findViewById(R.id.row_post_reply_del_icon).getVisibility());
        // The delete goes through a confirmation dialog's positive button. Afterwards 3 rows
        // remain and the former third row, the reply to the deleted one, moves up to index 1.
        row(act, 1).findViewById(R.id.row_post_reply_del_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(act) == 3);
        assertEquals("Resposta removida!", ShadowToast.getTextOfLatestToast());
        assertEquals("O cadastro vale por um dia.", text(row(act, 1), R.id.row_post_reply_text));
    }

    @Test
    public void newPostWithUsersToNotifyThenEditAndDelete() throws Exception {
        signIn("ana", "ana123");
        // The new_post extra with a category id opens the creation form, whose chips input for
        // users to notify becomes visible once ready.
        ForumPostViewerActivity_ act = viewer(ForumPostViewerActivity_.intent(RuntimeEnvironment.getApplication())
                .extra("new_post", true).extra("category_id", 2).get());
        View chips = act.findViewById(R.id.fragment_forum_post_new_chips_input);
        waitFor(() -> chips.getVisibility() == View.VISIBLE);
        // The text field is the chips container's second child. "Bru" yields one suggestion, and
        // calling the item listener at position 0 turns it into a chip.
        AutoCompleteTextView who = (AutoCompleteTextView) ((ViewGroup) chips).getChildAt(1);
        who.requestFocus();
        who.setText("Bru");
        waitFor(() -> who.getAdapter().getCount() == 1);
        who.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertNotNull(findText(chips, "Bruno Lima"));

        type(act, R.id.fragment_forum_post_new_topic, "Horta comunitária");
        type(act, R.id.fragment_forum_post_new_content, "Vamos plantar temperos no terraço?");
        click(act, R.id.fragment_forum_post_new_send);
        // After a successful send the form moves on to the files step, which offers a button back
        // to the topic.
        waitFor(() -> act.findViewById(R.id.fragment_forum_post_files_go_topic) != null);
        assertEquals("Tópico criado com sucesso!", ShadowToast.getTextOfLatestToast());

        click(act, R.id.fragment_forum_post_files_go_topic);
        waitFor(() -> "Horta comunitária".equals(text(act, R.id.fragment_post_textView_topic))
                && act.findViewById(R.id.fragment_forum_post_edit).getVisibility() == View.VISIBLE);
        click(act, R.id.fragment_forum_post_edit);
        waitFor(() -> act.findViewById(R.id.fragment_forum_post_remove) != null);
        // While editing, the chips input is hidden and the topic field is prefilled.
        assertEquals(View.GONE, act.findViewById(R.id.fragment_forum_post_new_chips_input).getVisibility());
        assertEquals("Horta comunitária", text(act, R.id.fragment_forum_post_new_topic));
        type(act, R.id.fragment_forum_post_new_topic, "Horta no terraço");
        click(act, R.id.fragment_forum_post_new_send);
        waitFor(() -> "Horta no terraço".equals(text(act, R.id.fragment_post_textView_topic)));
        assertEquals("Tópico alterado com sucesso!", ShadowToast.getTextOfLatestToast());

        click(act, R.id.fragment_forum_post_edit);
        waitFor(() -> act.findViewById(R.id.fragment_forum_post_remove) != null);
        click(act, R.id.fragment_forum_post_remove);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removing the post finishes the viewer activity.
        waitFor(act::isFinishing);
        assertEquals("Tópico removido com sucesso!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyReplyToReplyAndEditOwnReply() throws Exception {
        signIn("ana", "ana123");
        ForumPostViewerActivity_ act = openPost(1);
        // A reply to the post itself is appended at the end, becoming row index 4 of 5.
        click(act, R.id.fragment_forum_post_new_reply);
        waitFor(() -> act.findViewById(R.id.fragment_forum_post_new_reply_content) != null);
        type(act, R.id.fragment_forum_post_new_reply_content, "Atualizei o mapa.");
        click(act, R.id.fragment_forum_post_new_reply_send);
        waitFor(() -> rows(act) == 5);
        assertEquals("Resposta enviada!", ShadowToast.getTextOfLatestToast());
        assertEquals("Atualizei o mapa.", text(row(act, 4), R.id.row_post_reply_text));

        // A reply to reply 4 comes right under it.
        row(act, 3).findViewById(R.id.row_post_reply_icon).performClick();
        waitFor(() -> act.findViewById(R.id.fragment_forum_post_new_reply_content) != null);
        type(act, R.id.fragment_forum_post_new_reply_content, "De nada!");
        click(act, R.id.fragment_forum_post_new_reply_send);
        waitFor(() -> rows(act) == 6);
        assertEquals("De nada!", text(row(act, 4), R.id.row_post_reply_text));

        // Editing prefills the reply's text, and saving keeps the row count at 6 while changing
        // row 1 in place.
        row(act, 1).findViewById(R.id.row_post_reply_edit_icon).performClick();
        waitFor(() -> act.findViewById(R.id.fragment_forum_post_new_reply_content) != null);
        assertEquals("Sim, com cadastro na recepção.", text(act, R.id.fragment_forum_post_new_reply_content));
        type(act, R.id.fragment_forum_post_new_reply_content, "Sim, com cadastro prévio.");
        click(act, R.id.fragment_forum_post_new_reply_send);
        waitFor(() -> rows(act) == 6);
        assertEquals("Resposta alterada!", ShadowToast.getTextOfLatestToast());
        assertEquals("Sim, com cadastro prévio.", text(row(act, 1), R.id.row_post_reply_text));
    }

    @Test
    public void filesListAndImageUpload() throws Exception {
        signIn("ana", "ana123");
        ForumPostViewerActivity_ act = openPost(1);
        // The files screen starts with the post's one file. The upload adds a second, and back on
        // the topic the count reads "(2)" with two file views.
        click(act, R.id.fragment_post_edit_files);
        waitFor(() -> act.findViewById(android.R.id.list) != null
                && ((ListView) act.findViewById(android.R.id.list)).getAdapter().getCount() == 1);

        click(act, R.id.fragment_forum_post_files_send);
        pickImage(act);
        waitFor(() -> ((ListView) act.findViewById(android.R.id.list)).getAdapter().getCount() == 2);
        assertEquals("Arquivo enviado com sucesso!", ShadowToast.getTextOfLatestToast());

        click(act, R.id.fragment_forum_post_files_go_topic);
        waitFor(() -> "(2)".equals(text(act, R.id.forum_post_files_qtd)));
        assertEquals(2, ((ViewGroup) act.findViewById(R.id.fragment_post_linearLayout_files)).getChildCount());
    }

    /**
     * Returns the controller rather than the activity so the test can drive the lifecycle to
     * destroy.
     */
    private static ActivityController<ForumPostViewerActivity_> post(int postId) {
        ActivityController<ForumPostViewerActivity_> screen = Robolectric.buildActivity(ForumPostViewerActivity_.class,
                ForumPostViewerActivity_.intent(RuntimeEnvironment.getApplication()).extra("post_id", postId).get()).setup();
        waitFor(() -> rows(screen.get()) > 0);
        return screen;
    }

    @Test
    public void screensLeftBeforeTheirAnswers() throws Exception {
        signIn("ana", "ana123");
        ActivityController<ForumPostViewerActivity_> uploading = post(1);
        click(uploading.get(), R.id.fragment_post_edit_files);
        waitFor(() -> uploading.get().findViewById(R.id.fragment_forum_post_files_send) != null);
        // Each block starts a request and destroys the screen before the answer arrives. Passing
        // means nothing throws once the late answer comes in.
        answersAfter(() -> {
            click(uploading.get(), R.id.fragment_forum_post_files_send);
            try {
                pickImage(uploading.get());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            uploading.pause().stop().destroy();
        });

        ActivityController<ForumPostViewerActivity_> removing = post(1);
        click(removing.get(), R.id.fragment_forum_post_edit);
        waitFor(() -> removing.get().findViewById(R.id.fragment_forum_post_remove) != null);
        answersAfter(() -> {
            click(removing.get(), R.id.fragment_forum_post_remove);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            removing.pause().stop().destroy();
        });
        // The removal still reached the server after its screen was destroyed, so the post now
        // answers 404.
        assertEquals(404, B2Application.getApi().getPostService().getPost(1).execute().code());

        ActivityController<ForumPostViewerActivity_> replying = post(4);
        // The reply form is opened while the portal fails, and the screen is destroyed before its
        // answer.
        whilePortalFails(500, () -> {
            answersAfter(() -> {
                click(replying.get(), R.id.fragment_forum_post_new_reply);
                waitFor(() -> replying.get().findViewById(R.id.fragment_forum_post_new_reply_content) != null);
                replying.pause().stop().destroy();
            });
            return null;
        });
        // A forum list created and destroyed at once, so its load answers after the screen is
        // gone.
        whilePortalFails(0, () -> {
            answersAfter(() -> Robolectric.buildActivity(ForumActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    ForumActivity.class).putExtra("category_id", 1)).setup().pause().stop().destroy());
            return null;
        });
    }

    @Test
    public void filesScreenTellsFailedListAndUpload() throws Exception {
        signIn("ana", "ana123");
        ForumPostViewerActivity_ act = openPost(1);
        whilePortalFails(0, () -> {
            click(act, R.id.fragment_post_edit_files);
            // A failed file list shows the unknown-error toast, and the refresh indicator must not
            // stay on afterwards.
            waitFor(() -> act.getString(R.string.message_error_unknown).equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        assertEquals(false, ((SwipeRefreshLayout) act.findViewById(R.id.fragment_post_files_swipe_container)).isRefreshing());
        whilePortalFails(500, () -> {
            click(act, R.id.fragment_forum_post_files_send);
            try {
                pickImage(act);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // A failed upload shows the response-error toast, and the success toast must never
            // appear.
            waitFor(() -> act.getString(R.string.message_error_response).equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        assertFalse(ShadowToast.showedToast("Arquivo enviado com sucesso!"));
    }
}
