/*
 * Binds the support_layout_mask layout, a LinearLayout root holding one message text view, to
 * typed fields. inflate builds the view tree and hands it to bind, which looks up the text view
 * and fails at once when it is absent, so a caller holding a binding always has both views.
 */
package net.garnovan.android.dynamicwallpapers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import net.garnovan.android.dynamicwallpapers.R;

/**
 * View binding of the layout support_layout_mask, written by hand as the view binding compiler
 * would generate it.
 */
public final class SupportLayoutMaskBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final MaterialTextView textViewMaskMessage;

    private SupportLayoutMaskBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialTextView textViewMaskMessage) {
        this.rootView = rootView;
        this.textViewMaskMessage = textViewMaskMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The layout is always inflated unattached and only then added to parent when attachToParent
     * is true, so bind receives the layout's own root; inflating with attachment would return
     * parent instead.
     */
    @NonNull
    public static SupportLayoutMaskBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.support_layout_mask, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SupportLayoutMaskBinding bind(@NonNull View rootView) {
        int id = R.id.text_view_mask_message;
        // A missing text_view_mask_message ends in a NullPointerException naming the id's full
        // resource name, never in a binding with a null field.
        MaterialTextView textViewMaskMessage = ViewBindings.findChildViewById(rootView, id);
        if (textViewMaskMessage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The layout's root must be a LinearLayout; any other view type throws ClassCastException
        // here.
        return new SupportLayoutMaskBinding((LinearLayout) rootView, textViewMaskMessage);
    }
}
