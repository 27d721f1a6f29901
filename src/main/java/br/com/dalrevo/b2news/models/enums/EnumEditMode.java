package br.com.dalrevo.b2news.models.enums;

/**
 * Selection mode of the contact list: ADD picks people to add, DELETE picks people to remove.
 */
public enum EnumEditMode {
    /**
     * The adapter only tells null from non-null; the caller decides what ADD or DELETE does with
     * the selection.
     */
    ADD,
    DELETE
}
