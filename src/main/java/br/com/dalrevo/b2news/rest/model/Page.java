/*
 * Navigation entry for a page that adapts its title and icon to NavigationItem and always reports
 * no children, so it is a leaf in any navigation tree.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Page implements NavigationItem {

    @Expose
    private int id;
    @Expose
    private String title;
    @Expose
    private String slug;
    @Expose
    private String icon_url;
    @Expose
    private int displayOrder;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSlug() {
        return slug;
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public String getColor() {
        // Pages carry no colour, so users of NavigationItem must handle null here.
        return null;
    }

    @Override
    public String getIconUrl() {
        return icon_url;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    @Override
    public List<? extends NavigationItem> getChildren() {
        // Returns null rather than an empty list, so check hasChildren first.
        return null;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }
}
