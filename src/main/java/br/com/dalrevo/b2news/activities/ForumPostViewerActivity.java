/*
 * Shows the forum post screens one at a time in a single container. The three extras pick the
 * first screen in init: the new-post form for categoryId when newPost is set, otherwise the post
 * with postId. The hosted screens move on by calling the public methods (view, reply, edit,
 * files). Each of these builds a fragment with its arguments and passes it to show, which replaces
 * whatever the container holds.
 */
package br.com.dalrevo.b2news.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.fragments.ForumAddEditPostFragment_;
import br.com.dalrevo.b2news.fragments.ForumNewPostReplyFragment_;
import br.com.dalrevo.b2news.fragments.ForumPostFilesFragment_;
import br.com.dalrevo.b2news.fragments.ForumViewPostFragment_;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Hosts the screens of one forum post: the post itself, the new/edit post form, the reply form and
 * the post's files. Each screen replaces the previous one, so Back leaves to the post list.
 */
@EActivity(R.layout.activity_forum_post_viewer)
public class ForumPostViewerActivity extends AppCompatActivity {

    @Extra("post_id")
    int postId;

    @Extra("new_post")
    boolean newPost;

    @Extra("category_id")
    int categoryId;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @AfterViews
    void init() {
        // After recreation the restored fragment is kept. Without this check init would put the
        // first screen back and lose the user's place.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_forum_post_viewer__container) != null) {
            return;
        }
        // new_post takes precedence over post_id. The form gets only categoryId here, while
        // editPost fills in the post's id, topic and content.
        if (newPost) {
            show(ForumAddEditPostFragment_.builder().categoryId(categoryId).build());
        } else {
            viewPost(postId);
        }
    }

    /**
     * This screen takes the post id as a String, unlike the other methods, and passes it on
     * unchanged.
     */
    public void postFiles(String postId) {
        show(ForumPostFilesFragment_.builder().postId(postId).build());
    }

    public void viewPost(int postId) {
        show(ForumViewPostFragment_.builder().postId(postId).build());
    }

    public void newPostReply(int postId, int parentReplyId) {
        show(ForumNewPostReplyFragment_.builder().postId(postId).parentId(parentReplyId).build());
    }

    public void editPost(int postId, CharSequence topic, CharSequence content) {
        show(ForumAddEditPostFragment_.builder().postId(postId).postTopic(topic).postContent(content).build());
    }

    public void editPostReply(int replyId, int postId, String content) {
        show(ForumNewPostReplyFragment_.builder().replyId(replyId).postId(postId).contentReply(content).build());
    }

    private void show(Fragment fragment) {
        // No addToBackStack, so each show drops the previous screen rather than keeping it to
        // return to.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_forum_post_viewer__container, fragment)
                .commit();
    }
}
