/*
 * Common contract for entries shown in navigation: a label, colour, icon and optional nested
 * children.
 */
package br.com.dalrevo.b2news.rest.model;

import java.util.List;

public interface NavigationItem {

    String getName();
    String getColor();
    String getIconUrl();
    List<? extends NavigationItem> getChildren();
    boolean hasChildren();

}
