/*
 * Adds view and argument wiring to MessageFragment. During onCreate it copies the fragment
 * arguments into fields and sets the application. Once the view exists, onViewChanged looks up
 * each widget, routes clicks to onImageClick, onRemovePhotoClick and onSendMessageClick, and then
 * calls init(). FragmentBuilder_ writes useCategory, extraEnabled, descriptionText and
 * extraCaption into the arguments bundle under the same keys that injectFragmentArguments_ reads
 * back. onDestroyView drops every widget reference, so the fragment holds none once its view is
 * gone.
 */
package br.com.dalrevo.b2news.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.dalrevo.b2news.R;
import br.com.dalrevo.b2news.application.B2Application_;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageFragment_
        extends MessageFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder setters and injectFragmentArguments_. Renaming only one
     * side makes the value quietly fall back to the field default.
     */
    public final static String EXTRA_ENABLED_ARG = "extraEnabled";
    public final static String EXTRA_CAPTION_ARG = "extraCaption";
    public final static String DESCRIPTION_TEXT_ARG = "descriptionText";
    public final static String USE_CATEGORY_ARG = "useCategory";
    /**
     * Set in onCreateView and null before that and after onDestroyView. In those periods every
     * internalFindViewById lookup returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener is static and registers with whichever notifier is
        // current, so this fragment's notifier is swapped in before init_ runs. The previous
        // notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the arguments and the application field are already
        // set when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the base class supplies no view, fragment_message is inflated with attachToRoot
        // false, because the container attaches the returned view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_message, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the destroyed view hierarchy be collected while the fragment
        // instance lives on, for example on the back stack.
        contentView_ = null;
        message_content__spinner_category = null;
        description = null;
        subject = null;
        extra = null;
        message = null;
        photo = null;
        image_button = null;
        content_message_send = null;
        content_message_layout_photo_view = null;
        content_message_layout_photo_add = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = B2Application_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged fires only after the base onViewCreated has finished, and this fragment is
        // the source of the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup is null if the layout lacks that id. The base fields are assigned before
        // listeners are attached and before init(), so init can use them.
        message_content__spinner_category = ((MaterialBetterSpinner) hasViews.internalFindViewById(R.id.message_content__spinner_category));
        description = ((TextView) hasViews.internalFindViewById(R.id.description));
        subject = ((EditText) hasViews.internalFindViewById(R.id.subject));
        extra = ((EditText) hasViews.internalFindViewById(R.id.extra));
        message = ((EditText) hasViews.internalFindViewById(R.id.message));
        photo = ((ImageView) hasViews.internalFindViewById(R.id.photo));
        image_button = ((ImageView) hasViews.internalFindViewById(R.id.image_button));
        content_message_send = ((Button) hasViews.internalFindViewById(R.id.content_message_send));
        content_message_layout_photo_view = ((ConstraintLayout) hasViews.internalFindViewById(R.id.content_message_layout_photo_view));
        content_message_layout_photo_add = ((LinearLayout) hasViews.internalFindViewById(R.id.content_message_layout_photo_add));
        View view_content_message__button_change_photo = hasViews.internalFindViewById(R.id.content_message__button_change_photo);
        View view_content_message__button_remove_photo = hasViews.internalFindViewById(R.id.content_message__button_remove_photo);
        // Both the add-photo layout and the change-photo button lead to onImageClick. A view that
        // is missing simply gets no listener.
        if (content_message_layout_photo_add != null) {
            content_message_layout_photo_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageFragment_.this.onImageClick();
                }
            });
        }
        if (view_content_message__button_change_photo!= null) {
            view_content_message__button_change_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageFragment_.this.onImageClick();
                }
            });
        }
        if (view_content_message__button_remove_photo!= null) {
            view_content_message__button_remove_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageFragment_.this.onRemovePhotoClick();
                }
            });
        }
        if (content_message_send != null) {
            content_message_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageFragment_.this.onSendMessageClick();
                }
            });
        }
        // init() runs last, so every field and click handler is in place when it starts.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no bundle or no key, the field keeps its declared default. A present key overwrites
        // it, even when the stored string is null.
        if (args!= null) {
            if (args.containsKey(USE_CATEGORY_ARG)) {
                useCategory = args.getBoolean(USE_CATEGORY_ARG);
            }
            if (args.containsKey(EXTRA_ENABLED_ARG)) {
                extraEnabled = args.getBoolean(EXTRA_ENABLED_ARG);
            }
            if (args.containsKey(DESCRIPTION_TEXT_ARG)) {
                descriptionText = args.getString(DESCRIPTION_TEXT_ARG);
            }
            if (args.containsKey(EXTRA_CAPTION_ARG)) {
                extraCaption = args.getString(EXTRA_CAPTION_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<MessageFragment_.FragmentBuilder_, MessageFragment> {


        @Override
        public MessageFragment build() {
            MessageFragment_ fragment_ = new MessageFragment_();
            // Attaching the bundle before returning lets the values survive when the system
            // recreates the fragment from its saved arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key and returns the builder for chaining, e.g.
         * builder().useCategory(true).extraEnabled(false).build().
         */
        public MessageFragment_.FragmentBuilder_ useCategory(boolean useCategory) {
            args.putBoolean(USE_CATEGORY_ARG, useCategory);
            return this;
        }

        public MessageFragment_.FragmentBuilder_ extraEnabled(boolean extraEnabled) {
            args.putBoolean(EXTRA_ENABLED_ARG, extraEnabled);
            return this;
        }

        public MessageFragment_.FragmentBuilder_ descriptionText(String descriptionText) {
            args.putString(DESCRIPTION_TEXT_ARG, descriptionText);
            return this;
        }

        public MessageFragment_.FragmentBuilder_ extraCaption(String extraCaption) {
            args.putString(EXTRA_CAPTION_ARG, extraCaption);
            return this;
        }


    }

}
