package br.com.dalrevo.b2news.rest.response;

/**
 * Base of the users answer (UsersResponse).
 */
public class DefaultResponse {
}
