/*
 * Device registration body with an identifier, a token and a platform string. All three are set in
 * the constructor.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class Device {

    @Expose
    private String identifier;

    @Expose
    private String token;

    @Expose
    private String platform;

    /**
     * All three values are fixed at construction; only the identifier can be read back.
     */
    public Device(String identifier, String token, String platform) {
        this.identifier = identifier;
        this.token = token;
        this.platform = platform;
    }

    public String getIdentifier() {
        return identifier;
    }
}
