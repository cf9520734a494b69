/*
 * Binds the dialog_privacy layout: two buttons and a text view under a LinearLayout root. inflate
 * creates the layout and forwards its root to bind. bind checks the ids in order, agreeBtn, then
 * notAgreeBtn, then userArgTv, and stops at the first one missing with a NullPointerException.
 * Every field of a returned instance is non-null and final.
 */
package com.welrotix.ttsproject.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrotix.ttsproject.R;

/**
 * View binding for {@link R.layout#dialog_privacy}.
 */
public final class DialogPrivacyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button agreeBtn;

    @NonNull
    public final Button notAgreeBtn;

    @NonNull
    public final TextView userArgTv;

    /**
     * Private so that the only way to get an instance runs through the null checks in bind.
     */
    private DialogPrivacyBinding(@NonNull LinearLayout rootView,
                                 @NonNull Button agreeBtn,
                                 @NonNull Button notAgreeBtn,
                                 @NonNull TextView userArgTv) {
        this.rootView = rootView;
        this.agreeBtn = agreeBtn;
        this.notAgreeBtn = notAgreeBtn;
        this.userArgTv = userArgTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPrivacyBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        // The root always inflates unattached. When attachToParent is true it is added manually,
        // and parent must then be non-null.
        View root = inflater.inflate(R.layout.dialog_privacy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPrivacyBinding bind(@NonNull View rootView) {
        // The lookups run in field order, so if two ids are missing only the first, agreeBtn, is
        // reported.
        int id = R.id.agreeBtn;
        @Nullable Button agreeBtn = ViewBindings.findChildViewById(rootView, id);
        if (agreeBtn == null) {
            throw missingId(rootView, id);
        }

        id = R.id.notAgreeBtn;
        @Nullable Button notAgreeBtn = ViewBindings.findChildViewById(rootView, id);
        if (notAgreeBtn == null) {
            throw missingId(rootView, id);
        }

        id = R.id.userArgTv;
        @Nullable TextView userArgTv = ViewBindings.findChildViewById(rootView, id);
        if (userArgTv == null) {
            throw missingId(rootView, id);
        }

        // The cast needs the layout root to be a LinearLayout, or a ClassCastException is thrown.
        return new DialogPrivacyBinding((LinearLayout) rootView, agreeBtn, notAgreeBtn, userArgTv);
    }

    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int missingId) {
        // The message includes the resource name, for example ending in id/userArgTv, rather than
        // the raw integer.
        String resourceName = rootView.getResources().getResourceName(missingId);
        return new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
