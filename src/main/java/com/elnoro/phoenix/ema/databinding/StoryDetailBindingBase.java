/*
 * Declares the story list's four view references and its three bound variables, with abstract
 * setters so the concrete binding can record which variable changed before rebinding.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoro.phoenix.ema.domain.News;
import com.elnoro.phoenix.ema.view.fragment.StoryItem;
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel;

import java.util.List;

public abstract class StoryDetailBindingBase extends ViewDataBinding {
    public final View lineSeparator;
    public final RecyclerView storiesRecyclerView;
    public final ImageButton closeButton;
    public final TextView titleTextView;
    /**
     * These three are written only through the abstract setters; the getters return whatever was
     * last set, or null before that.
     */
    protected News mNews;
    protected List<StoryItem> mItems;
    protected StoryDetailViewModel mViewModel;

    /**
     * Views come in the order separator, recycler, close button, title, matching bindings slots 4,
     * 3, 2 and 1 in the subclass.
     */
    protected StoryDetailBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , View lineSeparator, RecyclerView storiesRecyclerView, ImageButton closeButton, TextView titleTextView) {
        // The subclass passes 0 for _localFieldCount, since none of these variables is observed.
        super(_bindingComponent, _root, _localFieldCount);
        this.lineSeparator = lineSeparator;
        this.storiesRecyclerView = storiesRecyclerView;
        this.closeButton = closeButton;
        this.titleTextView = titleTextView;
    }
    public abstract void setNews(News news);
    public abstract void setItems(List<StoryItem> items);
    public abstract void setViewModel(StoryDetailViewModel viewModel);

    public News getNews() {
        return mNews;
    }

    public List<StoryItem> getItems() {
        return mItems;
    }

    public StoryDetailViewModel getViewModel() {
        return mViewModel;
    }
}
