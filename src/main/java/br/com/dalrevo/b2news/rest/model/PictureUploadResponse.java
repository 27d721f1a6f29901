/*
 * Reply to a picture upload, carrying only the id of the stored file.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

public class PictureUploadResponse {

    @Expose
    private int fileId;

    public int getFileId() {
        return fileId;
    }
}
