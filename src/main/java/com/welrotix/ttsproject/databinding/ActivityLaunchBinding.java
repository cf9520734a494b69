/*
 * Binds the views of the activity_launch layout to typed fields. inflate builds the layout and
 * hands its root to bind. bind looks up seven child views by id and stops at the first missing one
 * with a NullPointerException that names it; otherwise it builds this holder, whose fields never
 * change afterwards. Callers pass getRoot to the activity and use the public fields instead of
 * repeated findViewById calls.
 */
package com.welrotix.ttsproject.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrotix.ttsproject.R;

/**
 * View binding for {@link R.layout#activity_launch}.
 */
public final class ActivityLaunchBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which the ViewBinding interface requires.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView imageId;

    @NonNull
    public final ImageButton launchBackBtn;

    @NonNull
    public final LinearLayout launchConNode;

    @NonNull
    public final ImageButton launchExitBtn;

    @NonNull
    public final TextView launchTitle;

    @NonNull
    public final FrameLayout launchTitleBar;

    @NonNull
    public final WebView launchWebView;

    /**
     * Only bind calls this, after every lookup has succeeded, so no field is ever null.
     */
    private ActivityLaunchBinding(@NonNull FrameLayout rootView,
                                  @NonNull ImageView imageId,
                                  @NonNull ImageButton launchBackBtn,
                                  @NonNull LinearLayout launchConNode,
                                  @NonNull ImageButton launchExitBtn,
                                  @NonNull TextView launchTitle,
                                  @NonNull FrameLayout launchTitleBar,
                                  @NonNull WebView launchWebView) {
        this.rootView = rootView;
        this.imageId = imageId;
        this.launchBackBtn = launchBackBtn;
        this.launchConNode = launchConNode;
        this.launchExitBtn = launchExitBtn;
        this.launchTitle = launchTitle;
        this.launchTitleBar = launchTitleBar;
        this.launchWebView = launchWebView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout parameters are not resolved against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // The layout always inflates with attachToParent false and is added by hand below.
        // Inflating with true would return the parent, and bind would then search the wrong view.
        View root = inflater.inflate(R.layout.activity_launch, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null or this call throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLaunchBinding bind(@NonNull View rootView) {
        // The single id variable is reassigned before each lookup, so missingId always reports the
        // lookup that just failed.
        int id = R.id.image_id;
        @Nullable ImageView imageId = ViewBindings.findChildViewById(rootView, id);
        if (imageId == null) {
            throw missingId(rootView, id);
        }

        id = R.id.launch_backBtn;
        @Nullable ImageButton launchBackBtn = ViewBindings.findChildViewById(rootView, id);
        if (launchBackBtn == null) {
            throw missingId(rootView, id);
        }

        id = R.id.launch_con_node;
        @Nullable LinearLayout launchConNode = ViewBindings.findChildViewById(rootView, id);
        if (launchConNode == null) {
            throw missingId(rootView, id);
        }

        id = R.id.launch_exitBtn;
        @Nullable ImageButton launchExitBtn = ViewBindings.findChildViewById(rootView, id);
        if (launchExitBtn == null) {
            throw missingId(rootView, id);
        }

        id = R.id.launch_title;
        @Nullable TextView launchTitle = ViewBindings.findChildViewById(rootView, id);
        if (launchTitle == null) {
            throw missingId(rootView, id);
        }

        id = R.id.launch_title_bar;
        @Nullable FrameLayout launchTitleBar = ViewBindings.findChildViewById(rootView, id);
        if (launchTitleBar == null) {
            throw missingId(rootView, id);
        }

        id = R.id.launch_WebView;
        @Nullable WebView launchWebView = ViewBindings.findChildViewById(rootView, id);
        if (launchWebView == null) {
            throw missingId(rootView, id);
        }

        // The root is cast to FrameLayout, so a layout with any other root type throws
        // ClassCastException here.
        return new ActivityLaunchBinding((FrameLayout) rootView, imageId, launchBackBtn, launchConNode, launchExitBtn,
                launchTitle, launchTitleBar, launchWebView);
    }

    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int missingId) {
        // getResourceName gives the package:type/entry form, for example the package followed by
        // :id/image_id.
        String resourceName = rootView.getResources().getResourceName(missingId);
        // The exception is returned rather than thrown, so each caller writes throw and the
        // compiler sees that control stops there.
        return new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
