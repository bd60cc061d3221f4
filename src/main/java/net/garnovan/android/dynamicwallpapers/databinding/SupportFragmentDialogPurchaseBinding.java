/*
 * Inflates the purchase dialog layout, or binds an inflated one, into typed fields. bind looks up
 * each required child by ID in declaration order and stops at the first one missing. The include
 * with ID layout_mask is wrapped in its own SupportLayoutMaskBinding. Callers reach the views
 * through the public fields and the root through getRoot.
 */
package net.garnovan.android.dynamicwallpapers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import net.garnovan.android.dynamicwallpapers.R;

/**
 * View binding of the layout support_fragment_dialog_purchase, written by hand as the view binding
 * compiler would generate it.
 */
public final class SupportFragmentDialogPurchaseBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
     * FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final MaterialButton buttonGetPaidVersion;
    @NonNull
    public final MaterialButton buttonWatchVideo;
    @NonNull
    public final MaterialToolbar fragmentDialogPurchaseToolbar;
    /**
     * The binding of the included mask layout, not a plain view.
     */
    @NonNull
    public final SupportLayoutMaskBinding layoutMask;
    @NonNull
    public final ProgressBar progressBarRewardLoading;
    @NonNull
    public final LinearLayout skuGroup;
    @NonNull
    public final LinearLayout viewGroupGetPaidVersion;
    @NonNull
    public final LinearLayout viewGroupRewardVideo;
    @NonNull
    public final LinearLayout viewGroupSkuList;

    /**
     * Private, so instances come only from bind, after every view has been found.
     */
    private SupportFragmentDialogPurchaseBinding(@NonNull FrameLayout rootView,
            @NonNull MaterialButton buttonGetPaidVersion, @NonNull MaterialButton buttonWatchVideo,
            @NonNull MaterialToolbar fragmentDialogPurchaseToolbar,
            @NonNull SupportLayoutMaskBinding layoutMask, @NonNull ProgressBar progressBarRewardLoading,
            @NonNull LinearLayout skuGroup, @NonNull LinearLayout viewGroupGetPaidVersion,
            @NonNull LinearLayout viewGroupRewardVideo, @NonNull LinearLayout viewGroupSkuList) {
        this.rootView = rootView;
        this.buttonGetPaidVersion = buttonGetPaidVersion;
        this.buttonWatchVideo = buttonWatchVideo;
        this.fragmentDialogPurchaseToolbar = fragmentDialogPurchaseToolbar;
        this.layoutMask = layoutMask;
        this.progressBarRewardLoading = progressBarRewardLoading;
        this.skuGroup = skuGroup;
        this.viewGroupGetPaidVersion = viewGroupGetPaidVersion;
        this.viewGroupRewardVideo = viewGroupRewardVideo;
        this.viewGroupSkuList = viewGroupSkuList;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SupportFragmentDialogPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SupportFragmentDialogPurchaseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, then added by hand when requested, so the parent's layout params
        // still apply. Attaching requires a non-null parent.
        View root = inflater.inflate(R.layout.support_fragment_dialog_purchase, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SupportFragmentDialogPurchaseBinding bind(@NonNull View rootView) {
        int id;
        // A labeled block: each failed lookup breaks out with id set to the first missing view,
        // which the code after the block reports.
        missingId: {
            id = R.id.button_get_paid_version;
            // findChildViewById searches the root's children, so a match on the root itself is not
            // found.
            MaterialButton buttonGetPaidVersion = ViewBindings.findChildViewById(rootView, id);
            if (buttonGetPaidVersion == null) {
                break missingId;
            }
            id = R.id.button_watch_video;
            MaterialButton buttonWatchVideo = ViewBindings.findChildViewById(rootView, id);
            if (buttonWatchVideo == null) {
                break missingId;
            }
            id = R.id.fragment_dialog_purchase_toolbar;
            MaterialToolbar fragmentDialogPurchaseToolbar = ViewBindings.findChildViewById(rootView, id);
            if (fragmentDialogPurchaseToolbar == null) {
                break missingId;
            }
            id = R.id.layout_mask;
            // Looked up as a plain View because it is the root of an included layout.
            View layoutMask = ViewBindings.findChildViewById(rootView, id);
            if (layoutMask == null) {
                break missingId;
            }
            // Binding the include can throw its own missing-view error before the checks below
            // run.
            SupportLayoutMaskBinding binding_layoutMask = SupportLayoutMaskBinding.bind(layoutMask);
            id = R.id.progress_bar_reward_loading;
            ProgressBar progressBarRewardLoading = ViewBindings.findChildViewById(rootView, id);
            if (progressBarRewardLoading == null) {
                break missingId;
            }
            id = R.id.sku_group;
            LinearLayout skuGroup = ViewBindings.findChildViewById(rootView, id);
            if (skuGroup == null) {
                break missingId;
            }
            id = R.id.view_group_get_paid_version;
            LinearLayout viewGroupGetPaidVersion = ViewBindings.findChildViewById(rootView, id);
            if (viewGroupGetPaidVersion == null) {
                break missingId;
            }
            id = R.id.view_group_reward_video;
            LinearLayout viewGroupRewardVideo = ViewBindings.findChildViewById(rootView, id);
            if (viewGroupRewardVideo == null) {
                break missingId;
            }
            id = R.id.view_group_sku_list;
            LinearLayout viewGroupSkuList = ViewBindings.findChildViewById(rootView, id);
            if (viewGroupSkuList == null) {
                break missingId;
            }
            // The root is cast to FrameLayout, so the layout's root must be one.
            return new SupportFragmentDialogPurchaseBinding((FrameLayout) rootView, buttonGetPaidVersion,
                    buttonWatchVideo, fragmentDialogPurchaseToolbar, binding_layoutMask,
                    progressBarRewardLoading, skuGroup, viewGroupGetPaidVersion, viewGroupRewardVideo,
                    viewGroupSkuList);
        }
        // The full resource name, in the form package:id/entry, names the missing view in the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
