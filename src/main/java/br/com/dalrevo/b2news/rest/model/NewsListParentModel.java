package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One page of news in an "_embedded" envelope; page_count tells how many pages there are.
 */
public class NewsListParentModel {

    @Expose
    private NewsBean _embedded;

    /**
     * Primitive, so a missing key reads as 0, the same as no pages.
     */
    @Expose
    private int page_count;

    public NewsBean get_embedded() {
        return _embedded;
    }

    public int getPageCount() {
        return page_count;
    }

    public static class NewsBean {
        @Expose
        private List<News> list;

        public List<News> getList() {
            return list;
        }
    }
}
