/*
 * Holds an image file id and a float duration read from JSON by Gson; the unit of the duration is
 * not fixed here.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class Splash {

    @Expose
    private int imageFileId;

    @Expose
    private float duration;

    public int getImageFileId() {
        return this.imageFileId;
    }

    public float getDuration() {
        return this.duration;
    }
}
