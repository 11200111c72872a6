/*
 * Abstract binding for a series tout list row: headline and byline TextViews plus the StoryItem
 * the subclass renders, with static helpers that inflate the series_tout_item layout.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.kansascity.redzone.R;
import com.elnoro.phoenix.ema.view.fragment.StoryItem;

public abstract class SeriesToutItemBinding extends ViewDataBinding {

    @NonNull
    public final TextView headline;
    @NonNull
    public final TextView byline;

    /**
     * Stored by the subclass setStoryItem and returned unchanged by getStoryItem; null is allowed
     * and renders the row with the defaults described in the subclass.
     */
    @Nullable
    protected StoryItem story;

    protected SeriesToutItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView headline, TextView byline) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headline = headline;
        this.byline = byline;
    }

    public abstract void setStoryItem(@Nullable StoryItem item);

    public StoryItem getStoryItem() {
        return story;
    }

    /**
     * Uses the default DataBindingComponent; callers needing a specific component use
     * inflateInternal.
     */
    @NonNull
    public static SeriesToutItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateInternal(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static SeriesToutItemBinding inflateInternal(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The data binding library picks the concrete binding class from the layout id and returns
        // it typed as SeriesToutItemBinding.
        return ViewDataBinding.inflateInternal(inflater, R.layout.series_tout_item, root, attachToRoot, component);
    }
}
