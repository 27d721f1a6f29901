/*
 * Shows one message in a single container, either as its details or as a reply form, and builds
 * both fragments with the same message id.
 */
package br.com.dalrevo.b2news.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.fragments.MessageDetailsFragment_;
import br.com.dalrevo.b2news.fragments.MessageReplyFragment_;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Hosts one message thread (int extra "messageId") and the reply form, swapping between them.
 */
@EActivity(R.layout.activity_message_viewer)
public class MessageViewerActivity extends AppCompatActivity {

    @Extra("messageId")
    int messageId;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @AfterViews
    void init() {
        // After a configuration change the fragment manager restores the last shown fragment into
        // the container, so details are loaded only when it is empty, on a first start.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_message_viewer__container) == null) {
            loadMessageDetails(messageId);
        }
    }

    public void loadMessageReply() {
        show(MessageReplyFragment_.builder().messageId(messageId).build());
    }

    public void loadMessageDetails(Integer messageId) {
        show(MessageDetailsFragment_.builder().msg_id(messageId).build());
    }

    private void show(Fragment fragment) {
        // replace without addToBackStack, so Back leaves the activity instead of returning to the
        // previous fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_message_viewer__container, fragment)
                .commit();
    }
}
