/*
 * Resolves a layout resource id plus an inflated root view to the matching ViewDataBinding
 * subclass. It also answers the reverse lookups data binding needs: tag string to layout id, and
 * BR id to variable name. getDataBinder first turns the resource id into a small local index
 * through INTERNAL_LAYOUT_ID_LOOKUP, then checks the root's tag against the tags that layout may
 * carry. The two nested lookup classes hold the tag and BR tables and are built only when first
 * used. collectDependencies adds the base-adapters mapper so it is reached alongside this one.
 */
package com.elnoro.phoenix.ema;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.elnoro.phoenix.ema.databinding.AccountLookupViewBindingImpl;
import com.elnoro.phoenix.ema.databinding.CreateAccountViewBindingImpl;
import com.elnoro.phoenix.ema.databinding.ForgotPasswordBinding;
import com.elnoro.phoenix.ema.databinding.HomeBindingImpl;
import com.elnoro.phoenix.ema.databinding.HomeMenuBindingImpl;
import com.elnoro.phoenix.ema.databinding.HomeSimpleBindingImpl;
import com.elnoro.phoenix.ema.databinding.HeaderBindingImpl;
import com.elnoro.phoenix.ema.databinding.OnboardingViewBindingImpl;
import com.elnoro.phoenix.ema.databinding.PaywallBinding;
import com.elnoro.phoenix.ema.databinding.PaywallCompanionBinding;
import com.elnoro.phoenix.ema.databinding.PurchaseBinding;
import com.elnoro.phoenix.ema.databinding.SeriesToutItemBindingImpl;
import com.elnoro.phoenix.ema.databinding.SignInBinding;
import com.elnoro.phoenix.ema.databinding.StopPanelViewBindingImpl;
import com.elnoro.phoenix.ema.databinding.StoryDetailBinding;
import com.elnoro.phoenix.ema.databinding.SubscriptionItemBindingImpl;
import com.kansascity.redzone.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The module's layout-id -> binding map, in the shape the data-binding compiler generates: each
 * layout's root carries the tag {@code <res folder>/<layout>_0}, which picks the binding class
 * (activity_home has one binding per resource folder).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * These local indices are used only inside this class. Each is distinct and above zero,
     * because SparseIntArray.get returns 0 for a layout id it does not hold, so 0 stands for an
     * unknown layout. Adding a layout means a new index, a put in the static block, a switch case
     * and a tag entry in InnerLayoutIdLookup.
     */
    private static final int LAYOUT_ACCOUNTLOOKUP = 1;
    private static final int LAYOUT_HOME = 2;
    private static final int LAYOUT_ONBOARDING = 3;
    private static final int LAYOUT_CREATEACCOUNT = 4;
    private static final int LAYOUT_CREATEACCOUNTSTOPPANEL = 5;
    private static final int LAYOUT_FORGOTPASSWORD = 6;
    private static final int LAYOUT_PURCHASE = 7;
    private static final int LAYOUT_SERIESTOUTBOTTOMSHEET = 8;
    private static final int LAYOUT_SIGNIN = 9;
    private static final int LAYOUT_STOPPAYWALL = 10;
    private static final int LAYOUT_SUBSCRIBERONLYPAYWALL = 11;
    private static final int LAYOUT_PARTIALONBOARDINGNEWCHANGES = 12;
    private static final int LAYOUT_SERIESTOUTITEM = 13;
    private static final int LAYOUT_SUBSCRIPTIONITEM = 14;

    /**
     * Maps R.layout ids to the local indices above. The initial capacity matches the fourteen puts
     * below, one per layout file, even though activity_home has three tag variants.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account_lookup, LAYOUT_ACCOUNTLOOKUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home, LAYOUT_HOME);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_onboarding, LAYOUT_ONBOARDING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_create_account, LAYOUT_CREATEACCOUNT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_create_account_stop_panel, LAYOUT_CREATEACCOUNTSTOPPANEL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_forgot_password, LAYOUT_FORGOTPASSWORD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_purchase, LAYOUT_PURCHASE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_series_tout_bottom_sheet, LAYOUT_SERIESTOUTBOTTOMSHEET);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sign_in, LAYOUT_SIGNIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_stop_paywall, LAYOUT_STOPPAYWALL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_subscriber_only_paywall, LAYOUT_SUBSCRIBERONLYPAYWALL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.partial_onboarding_new_changes, LAYOUT_PARTIALONBOARDINGNEWCHANGES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.series_tout_item, LAYOUT_SERIESTOUTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subscription_item, LAYOUT_SUBSCRIPTIONITEM);
    }

    /**
     * Returns null when layoutId belongs to none of this module's layouts, leaving the view to
     * whichever other mapper knows it. For a known layout the view's tag must match exactly, or it
     * throws.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: R.layout.activity_home maps to 2 and passes the check below. An id from another
        // module is absent, so get returns 0 and the method falls through to return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // Without a tag, a known layout cannot be told apart by resource folder, so this fails
            // loudly instead of returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                // Each case accepts only the tag of its own layout file and throws
                // IllegalArgumentException for anything else, so a root inflated from the wrong
                // layout, or with a changed tag, is reported with the tag it carried.
                case LAYOUT_ACCOUNTLOOKUP: {
                    if ("layout/fragment_account_lookup_0".equals(tag)) {
                        return new AccountLookupViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_account_lookup is invalid. Received: " + tag);
                }
                // activity_home is the one layout with several variants: the default folder gives
                // HomeBindingImpl, sw600dp-land gives HomeMenuBindingImpl and sw600dp gives
                // HomeSimpleBindingImpl. Tags are compared as whole strings, so the order of these
                // checks does not change which binding is chosen.
                case LAYOUT_HOME: {
                    if ("layout/activity_home_0".equals(tag)) {
                        return new HomeBindingImpl(component, view);
                    }
                    if ("layout-sw600dp-land/activity_home_0".equals(tag)) {
                        return new HomeMenuBindingImpl(component, view);
                    }
                    if ("layout-sw600dp/activity_home_0".equals(tag)) {
                        return new HomeSimpleBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
                }
                case LAYOUT_ONBOARDING: {
                    if ("layout/activity_onboarding_0".equals(tag)) {
                        return new OnboardingViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_onboarding is invalid. Received: " + tag);
                }
                case LAYOUT_CREATEACCOUNT: {
                    if ("layout/fragment_create_account_0".equals(tag)) {
                        return new CreateAccountViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_create_account is invalid. Received: " + tag);
                }
                case LAYOUT_CREATEACCOUNTSTOPPANEL: {
                    if ("layout/fragment_create_account_stop_panel_0".equals(tag)) {
                        return new StopPanelViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_create_account_stop_panel is invalid. Received: " + tag);
                }
                case LAYOUT_FORGOTPASSWORD: {
                    if ("layout/fragment_forgot_password_0".equals(tag)) {
                        return new ForgotPasswordBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_forgot_password is invalid. Received: " + tag);
                }
                case LAYOUT_PURCHASE: {
                    if ("layout/fragment_purchase_0".equals(tag)) {
                        return new PurchaseBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_purchase is invalid. Received: " + tag);
                }
                // The binding class for each layout is fixed only by the pairing in its case, not
                // by the layout's name. A renamed layout needs its tag string changed here and in
                // InnerLayoutIdLookup together.
                case LAYOUT_SERIESTOUTBOTTOMSHEET: {
                    if ("layout/fragment_series_tout_bottom_sheet_0".equals(tag)) {
                        return new StoryDetailBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_series_tout_bottom_sheet is invalid. Received: " + tag);
                }
                case LAYOUT_SIGNIN: {
                    if ("layout/fragment_sign_in_0".equals(tag)) {
                        return new SignInBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_sign_in is invalid. Received: " + tag);
                }
                case LAYOUT_STOPPAYWALL: {
                    if ("layout/fragment_stop_paywall_0".equals(tag)) {
                        return new PaywallBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_stop_paywall is invalid. Received: " + tag);
                }
                case LAYOUT_SUBSCRIBERONLYPAYWALL: {
                    if ("layout/fragment_subscriber_only_paywall_0".equals(tag)) {
                        return new PaywallCompanionBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_subscriber_only_paywall is invalid. Received: " + tag);
                }
                case LAYOUT_PARTIALONBOARDINGNEWCHANGES: {
                    if ("layout/partial_onboarding_new_changes_0".equals(tag)) {
                        return new HeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for partial_onboarding_new_changes is invalid. Received: " + tag);
                }
                case LAYOUT_SERIESTOUTITEM: {
                    if ("layout/series_tout_item_0".equals(tag)) {
                        return new SeriesToutItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for series_tout_item is invalid. Received: " + tag);
                }
                case LAYOUT_SUBSCRIPTIONITEM: {
                    if ("layout/subscription_item_0".equals(tag)) {
                        return new SubscriptionItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for subscription_item is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids outside INTERNAL_LAYOUT_ID_LOOKUP, since every stored index
        // has a case that either returns or throws.
        return null;
    }

    /**
     * The multi-view form always answers null, so none of these layouts can be bound from an array
     * of root views through this mapper.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout has a <merge> root.
        return null;
    }

    /**
     * Reverse of the root tags: any of the three activity_home tags gives R.layout.activity_home,
     * and a null or unrecognised tag gives 0.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Turns a BR id back into its variable name; an id with no entry in InnerBrLookup yields null
     * from SparseArray.get.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * Lists the base-adapters mapper as this module's one dependency, a fresh instance on each
     * call, so that mapper is reached too when dependencies are collected.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holder class whose table is built on the first convertBrIdToString call. It needs one put
     * per BR constant, so a variable added to BR needs a line here too, or its name comes back
     * null.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<>(11);

        static {
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.actions, "actions");
            sKeys.put(BR.buttonLabel, "buttonLabel");
            sKeys.put(BR.description, "description");
            sKeys.put(BR.email, "email");
            sKeys.put(BR.items, "items");
            sKeys.put(BR.news, "news");
            sKeys.put(BR.storyItem, "storyItem");
            sKeys.put(BR.subscription, "subscription");
            sKeys.put(BR.viewModel, "viewModel");
            sKeys.put(BR.viewState, "viewState");
        }
    }

    /**
     * Holds one entry per root tag rather than per layout, sixteen in all, because each of
     * activity_home's three folder variants has its own tag. Built on the first getLayoutId call
     * with a non-null tag.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<>(16);

        static {
            sKeys.put("layout/fragment_account_lookup_0", R.layout.fragment_account_lookup);
            sKeys.put("layout/activity_home_0", R.layout.activity_home);
            sKeys.put("layout-sw600dp-land/activity_home_0", R.layout.activity_home);
            sKeys.put("layout-sw600dp/activity_home_0", R.layout.activity_home);
            sKeys.put("layout/activity_onboarding_0", R.layout.activity_onboarding);
            sKeys.put("layout/fragment_create_account_0", R.layout.fragment_create_account);
            sKeys.put("layout/fragment_create_account_stop_panel_0", R.layout.fragment_create_account_stop_panel);
            sKeys.put("layout/fragment_forgot_password_0", R.layout.fragment_forgot_password);
            sKeys.put("layout/fragment_purchase_0", R.layout.fragment_purchase);
            sKeys.put("layout/fragment_series_tout_bottom_sheet_0", R.layout.fragment_series_tout_bottom_sheet);
            sKeys.put("layout/fragment_sign_in_0", R.layout.fragment_sign_in);
            sKeys.put("layout/fragment_stop_paywall_0", R.layout.fragment_stop_paywall);
            sKeys.put("layout/fragment_subscriber_only_paywall_0", R.layout.fragment_subscriber_only_paywall);
            sKeys.put("layout/partial_onboarding_new_changes_0", R.layout.partial_onboarding_new_changes);
            sKeys.put("layout/series_tout_item_0", R.layout.series_tout_item);
            sKeys.put("layout/subscription_item_0", R.layout.subscription_item);
        }
    }
}
