/*
 * Package-private holder for a self link, wrapping one ResSelf.
 */
package br.com.dalrevo.b2news.rest.model;

class ResLinks {

    public ResSelf self;

    public ResSelf getSelf() {
        return self;
    }

    public void setSelf(ResSelf valueObj) {
        self = valueObj;
    }
}
