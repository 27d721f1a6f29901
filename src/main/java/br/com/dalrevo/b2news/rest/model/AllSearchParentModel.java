package br.com.dalrevo.b2news.rest.model;

/**
 * Answer of the all-search call; nothing in the app reads it.
 */
public class AllSearchParentModel {
}
