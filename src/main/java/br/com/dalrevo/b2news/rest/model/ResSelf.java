/*
 * Package-private value holding one href string, used as the self link in ResLinks.
 */
package br.com.dalrevo.b2news.rest.model;

class ResSelf {

    String href;

    public String getHref() {
        return href;
    }

    public void setHref(String valueObj) {
        href = valueObj;
    }
}
