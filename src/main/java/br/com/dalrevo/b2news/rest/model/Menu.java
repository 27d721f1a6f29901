/*
 * Drawer menu entry read from JSON. It serves as a NavigationItem whose children are its pages.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Drawer menu: a named group of pages.
 */
public class Menu implements NavigationItem {

    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String color;
    @Expose
    private String icon_url;
    /**
     * Has a public getter but is not part of NavigationItem.
     */
    @Expose
    private int displayOrder;
    @Expose
    private List<Page> pages;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getColor() {
        return color;
    }

    @Override
    public String getIconUrl() {
        return icon_url;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    @Override
    public List<Page> getChildren() {
        return pages;
    }

    /**
     * Returns false for both a null and an empty page list, so callers can test this instead of
     * null-checking getChildren.
     */
    @Override
    public boolean hasChildren() {
        return pages != null && !pages.isEmpty();
    }
}
