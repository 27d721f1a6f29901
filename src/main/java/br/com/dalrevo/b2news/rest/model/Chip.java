package br.com.dalrevo.b2news.rest.model;

/**
 * A user offered in the notify-users chips input: id, name and e-mail.
 */
public class Chip extends com.pchmn.materialchips.model.Chip {

    /**
     * The id is an Object because the library's Chip takes it that way.
     */
    public Chip(Object id, String label, String info) {
        super(id, label, info);
    }
}
