package br.com.dalrevo.b2news.rest.response;

/**
 * Base of the HAL list answers.
 */
public class DefaultResponse {
}
