/*
 * Binds the activity_main layout, whose LinearLayout root holds a single required WebView. inflate
 * always inflates unattached, adds the root to the parent only on request, and passes the root to
 * bind. bind fails with a NullPointerException that names the resource when the web_view id is
 * absent.
 */
package com.welrotix.ttsproject.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrotix.ttsproject.R;

/**
 * View binding for {@link R.layout#activity_main}.
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final WebView webView;

    private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Inflates unattached so that bind gets the layout root and not the parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id = R.id.web_view;
        // The search covers rootView and its descendants.
        @Nullable WebView webView = ViewBindings.findChildViewById(rootView, id);
        if (webView == null) {
            throw missingId(rootView, id);
        }
        // The cast requires the layout root to be a LinearLayout.
        return new ActivityMainBinding((LinearLayout) rootView, webView);
    }

    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int missingId) {
        // The message carries the full resource name so a broken layout is easy to find.
        String resourceName = rootView.getResources().getResourceName(missingId);
        return new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
