/*
 * Lets Gson fill the resources list from its envelope; callers go through
 * get_embedded().getResModelList(), and a missing key leaves either step null.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The resources list: {"_embedded": {"list": [...]}}.
 */
public class ResourseParentModel {

    @Expose
    private ResourceBean _embedded;

    public ResourceBean get_embedded() {
        return _embedded;
    }

    public static class ResourceBean {

        @Expose
        private List<Resource> list;

        public List<Resource> getResModelList() {
            return list;
        }
    }
}
