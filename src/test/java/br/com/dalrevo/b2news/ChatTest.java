/*
 * Drives the chat screens through the main activity against the test portal and checks both the UI
 * and, through direct API calls, what the portal stored. Helpers open the chat from the drawer on
 * a given tab, wait until a list shows an exact item count, force a layout so a row's view exists,
 * and find the contacts picker and the new-group form by fragment tag. Every wait runs the main
 * looper through waitFor, so network answers posted to the main thread get handled. Assertions
 * after a click hold only because the wait before them let the screen settle.
 */
package br.com.dalrevo.b2news;

import static br.com.dalrevo.b2news.ForumTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalrevo.b2news.activities.MainActivity;
import br.com.dalrevo.b2news.application.B2Application;
import br.com.dalrevo.b2news.fragments.ChatConversationsMessagesFragment;
import br.com.dalrevo.b2news.fragments.ChatFragment;
import br.com.dalrevo.b2news.models.Conversation;
import br.com.dalrevo.b2news.rest.request.CreateChatRequest;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The chat, run as a user would against the stand-in portal. */
public class ChatTest extends AppTestBase {

    /**
     * Set by openChat and read by content, picker and newGroup, so those work only after openChat
     * has run in the same test.
     */
    private MainActivity main;

    /**
     * The fragment now in the main content container; screens are told apart by its type.
     */
    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_signup__framelayout_fragment_container);
    }

    /** Opens the chat from the drawer, on the given tab. */
    private View openChat(int tab) throws Exception {
        // startMain signs in only when no session exists, so a test's earlier signIn is kept.
        main = startMain();
        // The drawer item is found by its visible label, which ties this test to the text "Chat".
        findText(main.findViewById(R.id.nav_container), "Chat").performClick();
        waitFor(() -> content() instanceof ChatFragment && content().getView() != null);
        TabLayout tabs = content().getView().findViewById(R.id.fragment_chat_tablayout_tabs);
        tabs.getTabAt(tab).select();
        return content().getView();
    }

    private static RecyclerView list(View root, int id, int count) {
        RecyclerView rv = root.findViewById(id);
        // Waits for an exact count, not a minimum, so a list that is still loading or holds extra
        // rows keeps waiting until the 10 s limit fails the test.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    /** The row at pos, laid out. */
    private static View row(RecyclerView rv, int pos) {
        // View holders exist only after layout, so each poll measures the list and lays it out at
        // a fixed 480 by 2000 px before looking for the row.
        waitFor(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 2000);
            return rv.findViewHolderForAdapterPosition(pos) != null;
        });
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The conversation screen, once it shows count messages. */
    private View conversation(String title, int count) {
        // Waits for the conversation fragment, checks its title at once, then waits for exactly
        // count messages.
        waitFor(() -> content() instanceof ChatConversationsMessagesFragment && content().getView() != null);
        View v = content().getView();
        assertEquals(title, text(v, R.id.fragment_chat_messages__textview_title));
        list(v, R.id.fragment_chat_messages__recyclerview_list, count);
        return v;
    }

    /** The contact picker on top, with its two contacts (Bruno, Carla). */
    private RecyclerView picker() {
        // Needs the fragment's view as well as the fragment, because the list lookup below reads
        // from that view.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ChatContactsDialogFragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("ChatContactsDialogFragment").getView() != null);
        // Every picker use here expects exactly two contacts; any other number stalls the wait
        // until it fails.
        return list(main.getSupportFragmentManager().findFragmentByTag("ChatContactsDialogFragment").getView(),
                R.id.fragment_chat_contacts__recyclerview_list, 2);
    }

    static String dialogMessage() {
        // Reads the most recently created dialog, which must be showing; android.R.id.message is
        // the plain message text of an AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static int chats(String type) throws Exception {
        int n = 0;
        // Asks the portal directly, with the fixed argument 1, so the counts reflect what the
        // server stored, not what a screen shows; type "D" counts direct chats and "G" groups.
        for (Conversation c : B2Application.getApi().getChatService().getUserChats(1).execute().body().getChats()) {
            n += type.equals(c.getType()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void chatScreenHasThreeTabs() throws Exception {
        View chat = openChat(0);
        TabLayout tabs = chat.findViewById(R.id.fragment_chat_tablayout_tabs);
        // Checks the count and the labels in order, so reordering or renaming the tabs fails here.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Conversas", tabs.getTabAt(0).getText().toString());
        assertEquals("Grupos", tabs.getTabAt(1).getText().toString());
        assertEquals("Contatos", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void conversationsSearchOpenAndDelete() throws Exception {
        // Signs in explicitly because the chat is created through the API before startMain, which
        // then keeps this session.
        signIn("ana", "ana123");
        CreateChatRequest withCarla = new CreateChatRequest();
        withCarla.setType("D");
        // A direct chat with participant id 3 makes the conversations tab list two chats instead
        // of one.
        withCarla.setParticipants(Collections.singletonList(3));
        // The result is not checked; the list wait below fails the test if the chat was not
        // created.
        B2Application.getApi().getChatService().postCreateChat(withCarla).execute();
        View chat = openChat(0);
        RecyclerView rv = list(chat, R.id.fragment_chat_conversations__recyclerview_list, 2);

        // The search view lives in the activity's toolbar menu, not in the fragment's view.
        Menu menu = ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        ((SearchView) menu.findItem(R.id.menu_chat_conversations_search).getActionView()).setQuery("carl", false);
        // Passing false does not submit the query, so the filter must react to the text alone; the
        // partial lowercase text must leave one row.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Carla Mendes", text(row(rv, 0), R.id.row_chat_conversation__textview_title));
        row(rv, 0).performClick();
        conversation("Carla Mendes", 0);
        // After going back, the chat screen's view is looked up afresh below instead of reusing
        // chat or rv.
        main.onBackPressed();
        waitFor(() -> content() instanceof ChatFragment && content().getView() != null);

        View back = content().getView();
        // Both rows are listed again, so the earlier search filter no longer applies.
        list(back, R.id.fragment_chat_conversations__recyclerview_list, 2);
        // Edit mode is entered through the activity menu; select-all then delete-all removes every
        // listed conversation.
        menu.performIdentifierAction(R.id.menu_chat_conversations_edit, 0);
        back.findViewById(R.id.fragment_chat_conversations__button_selectall).performClick();
        back.findViewById(R.id.fragment_chat_conversations__button_deleteall).performClick();
        waitFor(() -> back.findViewById(R.id.fragment_chat_conversations__nodata).getVisibility() == View.VISIBLE);
        // Both direct chats are gone from the portal, while its one group remains.
        assertEquals(0, chats("D"));
        assertEquals(1, chats("G"));
    }

    @Test
    public void conversationMessagesAndParticipants() throws Exception {
        // Opens the groups tab and its only group, which starts with two messages.
        RecyclerView groups = list(openChat(1), R.id.fragment_chat_groups__recyclerview_list, 1);
        row(groups, 0).performClick();
        View conv = conversation("Projeto Portal", 2);
        RecyclerView messages = conv.findViewById(R.id.fragment_chat_messages__recyclerview_list);
        // The first message's delete button is hidden, while the message sent below gets one that
        // works.
        assertEquals(View.GONE, row(messages, 0).findViewById(R.id.row_chat_message__button_delete).getVisibility());
        ((EditText) conv.findViewById(R.id.fragment_chat_messages__edittext_message)).setText("Reunião às 15h.");
        // Sending appends the new message as a third row, so its text is checked at position 2.
        conv.findViewById(R.id.fragment_chat_messages__button_send).performClick();
        list(conv, R.id.fragment_chat_messages__recyclerview_list, 3);
        assertEquals("Reunião às 15h.", text(row(messages, 2), R.id.row_chat_message__textview_message));
        row(messages, 2).findViewById(R.id.row_chat_message__button_delete).performClick();
        list(conv, R.id.fragment_chat_messages__recyclerview_list, 2);

        // Kept as a live view and polled, since the label updates in place after each picker
        // action.
        TextView people = conv.findViewById(R.id.fragment_chat_messages__textview_participants);
        assertEquals("Participantes: Ana Souza, Bruno Lima, Carla Mendes", people.getText().toString());
        // Remove mode opens the picker; choosing row 1 and pressing delete drops that contact and
        // closes the picker.
        conv.findViewById(R.id.fragment_chat_messages__button_removeparticipants).performClick();
        row(picker(), 1).performClick();
        main.getSupportFragmentManager().findFragmentByTag("ChatContactsDialogFragment").getView()
                .findViewById(R.id.fragment_chat_contacts__button_deleteselected).performClick();
        waitFor(() -> people.getText().toString().equals("Participantes: Ana Souza, Bruno Lima"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ChatContactsDialogFragment"));
        // Add mode reuses the same picker, and adding row 1 back restores the three-name line.
        conv.findViewById(R.id.fragment_chat_messages__button_addparticipants).performClick();
        row(picker(), 1).performClick();
        main.getSupportFragmentManager().findFragmentByTag("ChatContactsDialogFragment").getView()
                .findViewById(R.id.fragment_chat_contacts__button_addselected).performClick();
        waitFor(() -> people.getText().toString().equals("Participantes: Ana Souza, Bruno Lima, Carla Mendes"));

        // The picker's send-message opens the direct chat, with the picker gone.
        conv.findViewById(R.id.fragment_chat_messages__button_addparticipants).performClick();
        // The message button on contact row 0 switches to a direct conversation that already holds
        // two messages.
        row(picker(), 0).findViewById(R.id.row_chat_contact__button_message).performClick();
        conversation("Bruno Lima", 2);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ChatContactsDialogFragment") == null);
    }

    @Test
    public void groupsListAndCreateGroup() throws Exception {
        View chat = openChat(1);
        RecyclerView groups = list(chat, R.id.fragment_chat_groups__recyclerview_list, 1);
        assertEquals("Projeto Portal", text(row(groups, 0), R.id.row_chat_conversation__textview_title));
        View form = newGroup(chat);
        ((EditText) form.findViewById(R.id.fragment_chat_new_group__edittext_groupname)).setText("Comitê");
        form.findViewById(R.id.fragment_chat_new_group__button_addpeople).performClick();
        // Picks contact row 0 as the only participant, then confirms in the picker.
        row(picker(), 0).performClick();
        main.getSupportFragmentManager().findFragmentByTag("ChatContactsDialogFragment").getView()
                .findViewById(R.id.fragment_chat_contacts__button_addselected).performClick();
        // The form is used again only after the picker has closed.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ChatContactsDialogFragment") == null);
        form.findViewById(R.id.fragment_chat_new_group__button_ok).performClick();
        // After OK, the groups list grows to two and the form fragment is removed.
        list(chat, R.id.fragment_chat_groups__recyclerview_list, 2);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ChatNewGroupFragment"));
        // The portal confirms that a second group was stored, not just a second row on screen.
        assertEquals(2, chats("G"));
    }

    @Test
    public void newGroupNeedsNameAndParticipant() throws Exception {
        View form = newGroup(openChat(1));
        EditText name = form.findViewById(R.id.fragment_chat_new_group__edittext_groupname);
        // An empty name is rejected first, as a field error on the name box.
        form.findViewById(R.id.fragment_chat_new_group__button_ok).performClick();
        assertEquals("Preencha este campo", name.getError().toString());
        name.setText("Comitê");
        // With a name but no participants, an alert is shown instead, and no group reaches the
        // portal.
        form.findViewById(R.id.fragment_chat_new_group__button_ok).performClick();
        assertEquals("Necessário adicionar participante(s)", dialogMessage());
        assertEquals(1, chats("G"));
    }

    @Test
    public void contactsOpenDirectConversation() throws Exception {
        RecyclerView contacts = list(openChat(2), R.id.fragment_chat_contacts__recyclerview_list, 2);
        assertEquals("Carla Mendes", text(row(contacts, 1), R.id.row_chat_contact__textview_name));
        row(contacts, 1).performClick();
        conversation("Carla Mendes", 0);
        // Opening the contact creates a second direct chat on the portal, even though that
        // conversation has no messages.
        assertEquals(2, chats("D"));
    }

    private View newGroup(View chat) {
        // Opens the new-group form from the groups tab and waits until the fragment tagged
        // ChatNewGroupFragment has a view.
        chat.findViewById(R.id.fragment_chat_groups__button_new).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ChatNewGroupFragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("ChatNewGroupFragment").getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag("ChatNewGroupFragment").getView();
    }

    @Test
    public void refreshWhileDeletingStillReloads() throws Exception {
        View chat = openChat(0);
        list(chat, R.id.fragment_chat_conversations__recyclerview_list, 1);
        ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu()
                .performIdentifierAction(R.id.menu_chat_conversations_edit, 0);
        // Starts delete-all on the single conversation, with the same steps as the search test.
        chat.findViewById(R.id.fragment_chat_conversations__button_selectall).performClick();
        chat.findViewById(R.id.fragment_chat_conversations__button_deleteall).performClick();
        Thread.sleep(500); // the delete is done; its answer waits on the main looper
        SwipeRefreshLayout swipe = chat.findViewById(R.id.fragment_chat_conversations__swiperefresh_refresh);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection under the name mListener, and the test depends on that name.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // onRefresh was called directly, starting a reload while the delete answer is still
        // queued, and the screen must still end empty.
        waitFor(() -> chat.findViewById(R.id.fragment_chat_conversations__nodata).getVisibility() == View.VISIBLE);
        // The portal confirms the direct chat is gone, whichever answer the screen handled last.
        assertEquals(0, chats("D"));
    }
}
