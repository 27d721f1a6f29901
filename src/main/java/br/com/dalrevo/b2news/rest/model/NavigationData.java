/*
 * Navigation settings read from JSON by Gson: the menu, category and forum lists, plus an enabled
 * flag and a caption for each feature section, with extra text for messages and suggestions and a
 * background image URL. Apart from searchEnabled, which has a setter, members are only read after
 * parsing. getMenus is the only getter with logic, returning the menus sorted and never null.
 */
package br.com.dalrevo.b2news.rest.model;

import br.com.dalrevo.b2news.rest.Comparator.MenuOrderComparator;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class NavigationData {

    /**
     * Fields are package-private and none is final, so code in this package can also write them
     * directly, bypassing the getters.
     */
    @Expose
    List<Menu> menus;
    @Expose
    List<Category> categories;
    @Expose
    List<ForumCategory> forums;
    @Expose
    String newsCaption;
    @Expose
    String feedCaption;
    @Expose
    boolean eventsEnabled;
    @Expose
    String eventsCaption;
    @Expose
    boolean contactsEnabled;
    @Expose
    String contactsCaption;
    @Expose
    boolean forumEnabled;
    @Expose
    String forumCaption;
    @Expose
    boolean chatEnabled;
    @Expose
    String chatCaption;
    @Expose
    boolean termsEnabled;
    @Expose
    String termsCaption;
    @Expose
    boolean aboutEnabled;
    @Expose
    String aboutCaption;

    @Expose
    boolean suggestionEnabled;
    @Expose
    String suggestionCaption;
    @Expose
    String suggestionDescription;

    /**
     * messageNewCaption and messageListCaption are read through getNewMessageCaption and
     * getListMessageCaption, whose word order differs from the field names.
     */
    @Expose
    boolean messageEnabled;

    @Expose
    String messageCaption;
    @Expose
    String messageNewCaption;
    @Expose
    String messageListCaption;
    @Expose
    String messageDescription;

    @Expose
    String backgroundImageUrl;

    @Expose
    boolean messageExtraEnabled;
    @Expose
    String messageExtraCaption;

    /**
     * Resource section: one flag and three captions, for the section itself, for making a
     * reservation and for the user's own reservations.
     */
    @Expose
    boolean resourcesEnabled;
    @Expose
    String resourcesCaption;
    @Expose
    String resourceReservationCaption;
    @Expose
    String myReservationsCaption;

    /**
     * This is the only field with a setter, so it can be overridden locally after parsing.
     */
    @Expose
    boolean searchEnabled;

    /**
     * Sorts the stored list in place with MenuOrderComparator on every call, so the field itself
     * stays reordered and callers get that same list object. When menus is null, it returns a new
     * empty list that is not stored, so anything added to it is lost; it never returns null.
     */
    public List<Menu> getMenus() {
        if (menus != null) {
            Collections.sort(menus, new MenuOrderComparator());
            return menus;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Unlike getMenus, this returns the field as is, which is null when the JSON had no
     * categories; getForums behaves the same way.
     */
    public List<Category> getCategories() {
        return categories;
    }

    public String getFeedCaption() {
        return feedCaption;
    }

    public String getNewsCaption() {
        return newsCaption;
    }

    public List<ForumCategory> getForums() {
        return forums;
    }

    public boolean isEventsEnabled() {
        return eventsEnabled;
    }

    public boolean isContactsEnabled() {
        return contactsEnabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public boolean isForumEnabled() {
        return forumEnabled;
    }

    public boolean isSuggestionEnabled() {
        return suggestionEnabled;
    }

    public boolean isMessageEnabled() {
        return messageEnabled;
    }

    public boolean isTermsEnabled() {
        return termsEnabled;
    }

    public boolean isAboutEnabled() {
        return aboutEnabled;
    }

    public String getMessageCaption() {
        return messageCaption;
    }

    public String getNewMessageCaption() {
        return messageNewCaption;
    }

    public String getListMessageCaption() {
        return messageListCaption;
    }

    public String getMessageDescription() {
        return messageDescription;
    }

    public String getSuggestionCaption() {
        return suggestionCaption;
    }

    public String getSuggestionDescription() {
        return suggestionDescription;
    }

    public String getTermsCaption() {
        return termsCaption;
    }

    public String getAboutCaption() {
        return aboutCaption;
    }

    public String getContactsCaption() {
        return contactsCaption;
    }

    public String getEventsCaption() {
        return eventsCaption;
    }

    public String getForumCaption() {
        return forumCaption;
    }

    public String getChatCaption() {
        return chatCaption;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public boolean isMessageExtraEnabled() {
        return messageExtraEnabled;
    }

    public String getMessageExtraCaption() {
        return messageExtraCaption;
    }

    public boolean isResourcesEnabled() {
        return resourcesEnabled;
    }

    public String getResourcesCaption() {
        return resourcesCaption;
    }

    public String getResourceReservationCaption() {
        return resourceReservationCaption;
    }

    public String getMyReservationsCaption() {
        return myReservationsCaption;
    }
}
