/*
 * Binds a story list layout to three variables: a News item, a list of StoryItem rows and a
 * StoryDetailViewModel, each with a setter that marks its own dirty bit and requests a rebind.
 * executeBindings titles the list with the number of stories under the news item's storiesTout,
 * passes the rows to the recycler view, and attaches the close listener once. Closing calls
 * onSeriesListClosed with the view model and news current at click time.
 */
package com.elnoro.phoenix.ema.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoro.phoenix.ema.BR;
import com.kansascity.redzone.R;
import com.elnoro.phoenix.ema.domain.News;
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem;
import com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt;
import com.elnoro.phoenix.ema.view.fragment.StoryItem;
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel;

import java.util.List;

public class StoryDetailBinding extends StoryDetailBindingBase implements com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the separator, slot 4, is found by id; slots 0 to 3 are the root and the three views
     * this class works with.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lineSeparator, 4);
    }

    /**
     * Bits: 0x1 news, 0x2 view model, 0x4 items, 0x8 full invalidation; -1 means all of them are
     * set until the constructor's invalidateAll runs.
     */
    private long mDirtyFlags = -1;
    private final LinearLayout linearLayout;
    private final View.OnClickListener closeClickListener;

    public StoryDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private StoryDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (View) bindings[4]
                , (RecyclerView) bindings[3]
                , (ImageButton) bindings[2]
                , (TextView) bindings[1]
        );
        this.linearLayout = (LinearLayout) bindings[0];
        this.linearLayout.setTag(null);
        this.storiesRecyclerView.setTag(null);
        this.closeButton.setTag(null);
        this.titleTextView.setTag(null);
        setRootTag(root);
        closeClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x8 remains, but it lies inside both the 0x9 and 0xc masks, so the title,
                // the list and the listener are all refreshed.
                mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setNews(News News) {
        this.mNews = News;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.news);
        super.requestRebind();
    }
    @Override
    public void setItems(List<StoryItem> Items) {
        this.mItems = Items;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.items);
        super.requestRebind();
    }
    @Override
    public void setViewModel(StoryDetailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // executeBindings never tests 0x2; onClick reads mViewModel when it fires, so a new
            // view model takes effect without a rebind.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        if (BR.news == variableId) {
            setNews((News) variable);
        }
        else if (BR.items == variableId) {
            // The cast checks only that the value is a List or null; its element types are not
            // checked at this point.
            @SuppressWarnings("unchecked")
            List<StoryItem> value = (List<StoryItem>) variable;
            setItems(value);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((StoryDetailViewModel) variable);
        }
        else {
            // Unknown ids return false, which tells the caller the variable is not declared in
            // this layout.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear together under the lock, so bits raised during the pass survive to
        // the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        News news = mNews;
        List<StoryItem> items = mItems;
        String titleText = null;
        LeadItem newsStoriesTout = null;
        List<LeadItem.Story> stories = null;

        // 0x9 means the news changed or a full invalidation; the title depends only on the news
        // item.
        if ((dirtyFlags & 0x9L) != 0) {

            if(news != null) {
                // read news.storiesTout
                newsStoriesTout = news.getStoriesTout();
            }

            if(newsStoriesTout != null) {
                // read news.storiesTout.stories
                stories = newsStoriesTout.getStories();
            }

            // A null news, storiesTout or stories list gives a count of 0; for example, a
            // storiesTout with 3 stories formats the title with 3.
            int storiesCount = stories != null ? stories.size() : 0;

                // Integer.valueOf boxes the count for getString's varargs format arguments.
                titleText = this.titleTextView.getResources().getString(R.string.tout_bottom_sheet_title, Integer.valueOf(storiesCount));
        }
        // 0xc means the items changed or a full invalidation; a null list is passed through as it
        // is.
        if ((dirtyFlags & 0xcL) != 0) {

                BindingAdaptersKt.bindItems(this.storiesRecyclerView, items);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            this.closeButton.setOnClickListener(closeClickListener);
        }
        if ((dirtyFlags & 0x9L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleTextView, titleText);
        }
    }

    @Override
    public final void onClick(int callbackId, View callbackView) {
        // localize variables for thread safety
        StoryDetailViewModel viewModel = mViewModel;
        // news may be null and is passed on as it is; only a null view model skips the call.
        News news = mNews;

        if (viewModel != null) {
            viewModel.onSeriesListClosed(getRoot().getContext(), news);
        }
    }
}
