/*
 * A user's profile and company settings read from JSON by Gson: identity, company branding,
 * profile details, five extra field slots, message and chat switches, and locale and search flags.
 * Fields with initialisers keep those defaults when the JSON omits them, because Gson runs the
 * class's no-argument constructor. selected is local state outside the JSON, and searchEnabled can
 * be changed after parsing.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

@SuppressWarnings("unused")
public class User {

    @Expose
    private int id;

    @Expose
    private String name;

    @Expose
    private String username;

    @Expose
    private String email;

    @Expose
    private String companyName;

    /**
     * companyId is a String while id and companyLogoId are ints, so compare it as text.
     */
    @Expose
    private String companyId;

    @Expose
    private String companyColor;

    @Expose
    private String companySlug;

    @Expose
    private int companyLogoId;

    @Expose
    private String messageCaption;

    @Expose
    private boolean messageEnabled;

    /**
     * Defaults to false, so a reply without this key does not ask the user to accept terms.
     */
    @Expose
    private boolean shouldAcceptTerms = false;

    @Expose
    private boolean termsEnabled = false;

    @Expose
    private String initialPagePopup;

    @Expose
    private int pictureId;

    @Expose
    private String phone;

    @Expose
    private String bio;

    @Expose
    private boolean birthdayMessageEnabled = false;

    @Expose
    private boolean admissionMessageEnabled = false;

    @Expose
    private Date birthDate;

    @Expose
    private Date admissionDate;

    /**
     * Five fixed ExtraField slots rather than a list; each is null when the JSON omits it.
     */
    @Expose
    private ExtraField extraField1;

    @Expose
    private ExtraField extraField2;

    @Expose
    private ExtraField extraField3;

    @Expose
    private ExtraField extraField4;

    @Expose
    private ExtraField extraField5;

    /**
     * Snake-case key read through getUnreadCount. Gson matches by field name, so renaming the
     * field changes the expected key unless a naming policy or annotation maps it.
     */
    @Expose
    private int unread_count;

    /**
     * The only flag that defaults to true, so chat counts as enabled when the key is absent.
     */
    @Expose
    private boolean chatEnabled = true;

    @Expose
    private String userPhotoUrl;

    @Expose
    private String userBackgroundUrl;

    @Expose
    private boolean messageExtraEnabled = false;

    @Expose
    private String messageExtraCaption;

    @Expose
    private String messageDescription;

    @Expose
    private int localeId;

    @Expose
    private String localeCode;

    @Expose
    private boolean localesEnabled = false;

    @Expose
    private boolean searchEnabled = false;

    /**
     * The JSON key is isVisitor itself, read through isVisitor(), which returns false when the key
     * is missing.
     */
    @Expose
    private boolean isVisitor = false;

    private boolean selected = false;

    public int getId() {
        return id;
    }

    public int getCompanyLogoId() {
        return companyLogoId;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getCompanySlug() {
        return companySlug;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyColor() {
        return companyColor;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getMessageCaption() {
        return messageCaption;
    }

    public boolean isMessageEnabled() {
        return messageEnabled;
    }

    public boolean isShouldAcceptTerms() {
        return shouldAcceptTerms;
    }

    public boolean isTermsEnabled() {
        return termsEnabled;
    }

    public String getInitialPagePopup() {
        return initialPagePopup;
    }

    public int getPictureId() {
        return pictureId;
    }

    public String getBio() {
        return bio;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isBirthdayMessageEnabled() {
        return birthdayMessageEnabled;
    }

    public boolean isAdmissionMessageEnabled() {
        return admissionMessageEnabled;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public Date getAdmissionDate() {
        return admissionDate;
    }

    public ExtraField getExtraField1() {
        return extraField1;
    }

    public ExtraField getExtraField2() {
        return extraField2;
    }

    public ExtraField getExtraField3() {
        return extraField3;
    }

    public ExtraField getExtraField4() {
        return extraField4;
    }

    public ExtraField getExtraField5() {
        return extraField5;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getUnreadCount() {
        return this.unread_count;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public String getUserPhotoUrl() { return userPhotoUrl; }

    public String getUserBackgroundUrl() { return userBackgroundUrl; }

    public String getMessageExtraCaption() {
        return messageExtraCaption;
    }

    public String getMessageDescription() {
        return messageDescription;
    }

    public boolean isMessageExtraEnabled() {
        return messageExtraEnabled;
    }

    public int getLocaleId() {
        return this.localeId;
    }

    public String getLocaleCode() {
        return this.localeCode;
    }

    public boolean isLocalesEnabled() {
        return localesEnabled;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    /**
     * searchEnabled and selected are the only fields with setters, and everything else stays as
     * parsed.
     */
    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public boolean isVisitor() {
        return  isVisitor;
    }
}
