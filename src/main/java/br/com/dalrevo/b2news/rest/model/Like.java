package br.com.dalrevo.b2news.rest.model;

/**
 * Answer to liking a news item; the app reads nothing from it.
 */
public class Like {
}
