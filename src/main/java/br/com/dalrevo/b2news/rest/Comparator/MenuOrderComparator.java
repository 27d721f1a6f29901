/*
 * Sorts menus by ascending display order; Integer.compare avoids the overflow a subtraction could
 * hit.
 */
package br.com.dalrevo.b2news.rest.Comparator;

import br.com.dalrevo.b2news.rest.model.Menu;

import java.util.Comparator;

public class MenuOrderComparator implements Comparator<Menu> {

    @Override
    public int compare(Menu a, Menu b) {
        return Integer.compare(a.getDisplayOrder(), b.getDisplayOrder());
    }
}
