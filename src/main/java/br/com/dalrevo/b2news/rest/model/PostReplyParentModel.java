package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Wrapper matching an "_embedded" JSON envelope around the flat list of a post's replies.
 */
public class PostReplyParentModel {

    /**
     * Null when the answer has no "_embedded" key. The list inside may also be null.
     */
    @Expose
    private PostReplyBean _embedded;

    public PostReplyBean get_embedded() {
        return _embedded;
    }

    public static class PostReplyBean {
        @Expose
        List<PostReply> list;

        public List<PostReply> getList() {
            return list;
        }
    }
}
