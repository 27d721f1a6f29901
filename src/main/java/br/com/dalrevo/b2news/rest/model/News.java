/*
 * One news item read from JSON by Gson, with counters and on/off flags for views, likes, comments
 * and sharing. Likes change locally through incLikes, decLikes and setLiked. getImageUrl chooses
 * an image source and falls back to the API's file URL for photoFileId. The carousel list is kept
 * outside Gson and built lazily.
 */
package br.com.dalrevo.b2news.rest.model;

import br.com.dalrevo.b2news.application.B2Application;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class News {

    @Expose
    private int id;
    @Expose
    private int photoFileId;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String category;
    @Expose
    private String featureImageUrl;
    @Expose
    private String featureMobileImageUrl;
    @Expose
    private String color;
    @Expose
    private String shareUrl;
    @Expose
    private Date publishDate;
    /**
     * seen is an int flag: isUnseen treats exactly 0 as unseen and any other value as seen.
     */
    @Expose
    private int seen;
    @Expose
    private int viewsCount;
    @Expose
    private int likesCount;
    @Expose
    private int commentsCount;
    @Expose
    private boolean likesEnabled;
    @Expose
    private boolean commentsEnabled;
    @Expose
    private boolean viewsEnabled;
    @Expose
    private boolean shareEnabled;
    @Expose
    private boolean liked;
    @Expose
    private boolean slider;

    private List<LinkContent> imagesCarrosel = null;

    public int getId() {
        return id;
    }

    public int getPhotoFileId() {
        return photoFileId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getFeatureImageUrl() {
        return featureImageUrl;
    }

    public String getFeatureMobileImageUrl() {
        return featureMobileImageUrl;
    }

    public String getColor() {
        return color;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public boolean isUnseen() {
        return seen == 0;
    }

    public int getSeen() {
        return seen;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public boolean isViewsEnabled() {
        return viewsEnabled;
    }

    public boolean isCommentsEnabled() {
        return commentsEnabled;
    }

    public boolean isLikesEnabled() {
        return likesEnabled;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    /**
     * Sharing is left out, so an item with only shareEnabled true reports no interaction.
     */
    public boolean isInteractionEnabled() {
        return isCommentsEnabled() || isViewsEnabled() || isLikesEnabled();
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * incLikes and decLikes change only the local count by one; the liked flag is updated
     * separately through setLiked.
     */
    public void incLikes() {
        this.likesCount++;
    }

    public void decLikes() {
        this.likesCount--;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public boolean isSlider() {
        return slider;
    }

    public void setSlider(boolean slider) {
        this.slider = slider;
    }

    /**
     * Builds the list on the first call, with the given image as entry 0 followed by two fixed
     * entries, and caches it. Later calls return the same list and ignore their argument unless
     * setImagesCarrosel has replaced it; setting null makes the next call rebuild it.
     */
    public List<LinkContent> getImagesCarrosel(String default_image) {
        if (imagesCarrosel == null) {
            imagesCarrosel = new ArrayList<>();
            LinkContent linkImage0 = new LinkContent();
            linkImage0.setHref(default_image);
            imagesCarrosel.add(linkImage0);
            LinkContent linkImage1 = new LinkContent();
            linkImage1.setHref("http://lorempixel.com/200/200/?2");
            imagesCarrosel.add(linkImage1);
            LinkContent linkImage2 = new LinkContent();
            linkImage2.setHref("http://lorempixel.com/200/200/?3");
            imagesCarrosel.add(linkImage2);
        }

        return imagesCarrosel;
    }

    public void setImagesCarrosel(List<LinkContent> list) {
        this.imagesCarrosel = list;
    }

    /**
     * Prefers the mobile feature image, then the plain feature image, and only then asks the API
     * for the URL of photoFileId. An empty string is not null, so it is returned as is. For
     * example, with both URLs null and photoFileId 7, the result is getFileUrl(7).
     */
    public String getImageUrl() {
        if (featureMobileImageUrl != null) {
            return featureMobileImageUrl;
        }
        if (featureImageUrl != null) {
            return featureImageUrl;
        }
        return B2Application.getApi().getFileUrl(photoFileId);
    }

}
