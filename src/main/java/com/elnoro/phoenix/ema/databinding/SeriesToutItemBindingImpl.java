/*
 * Renders one StoryItem into a list row. The headline view is shown only for subscriber-only
 * stories, and its colour comes from StoryItemUiKt.getStoryReadColor. The byline gets the span
 * from setSubscriberOnlyTitle and turns gray once the story is read. selectedIndicator is shown
 * for a selected story. There are no observed fields, so the row changes only when setStoryItem is
 * called again; executeBindings then recomputes and sets all five view properties in one pass.
 */
package com.elnoro.phoenix.ema.databinding;

import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.BR;
import com.elnoro.phoenix.ema.util.ui.StoryItemUiKt;
import com.elnoro.phoenix.ema.view.fragment.StoryItem;
import com.qualtrics.R;

public class SeriesToutItemBindingImpl extends SeriesToutItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id map: all four views, root, selectedIndicator, byline and headline in slots 0 to 3, are
     * located without ids and have their tags cleared below.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final View selectedIndicator;

    public SeriesToutItemBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SeriesToutItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
                , (TextView) bindings[3]
                , (TextView) bindings[2]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.selectedIndicator = (View) bindings[1];
        this.selectedIndicator.setTag(null);
        this.headline.setTag(null);
        this.byline.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object _mainTarget, int _fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 lies inside the 0x3 mask, so a full rebind runs the same path as a new story
            // item.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setStoryItem(@Nullable StoryItem _story) {
        // Sets bit 0x1; the rebind recomputes every value from the new item, so a repeated call
        // with the same item redoes the same work.
        this.story = _story;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // BR.storyItem notifies listeners that the story item has changed.
        notifyPropertyChanged(BR.storyItem);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        if (BR.storyItem == variableId) {
            setStoryItem((StoryItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        StoryItem story = this.story;
        boolean storySubscriberOnly = false;
        boolean storyRead = false;
        boolean storySelected = false;
        int byLineVisibility = 0;
        int byLineTextColor = 0;
        SpannableString storyByLineResult = null;
        int headLineVisibility = 0;
        int headLineTextColor = 0;

        // Runs on 0x1 (new story) or 0x2 (full rebind); the dirty mask is the same for every view.
        if ((dirtyFlags & 0x3L) != 0) {

                // A null story leaves all three booleans false: headline and selectedIndicator
                // GONE and byline black. The two StoryItemUiKt helpers still receive the null
                // story.
                if (story != null) {
                    // read story.subscriberOnly
                    storySubscriberOnly = story.isSubscriberOnly();
                    // read story.read
                    storyRead = story.getRead();
                    // read story.selected
                    storySelected = story.getSelected();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(storySubscriberOnly) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(storyRead) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(storySelected) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // read StoryItemUiKt.getStoryReadColor(story, headline)
                headLineTextColor = StoryItemUiKt.getStoryReadColor(story, headline);
                storyByLineResult = StoryItemUiKt.setSubscriberOnlyTitle(story, byline);
                // For a read, subscriber-only, unselected story: headline VISIBLE, byline colour
                // from the gray resource, selectedIndicator GONE.
                headLineVisibility = storySubscriberOnly ? View.VISIBLE : View.GONE;
                // read story.read ? gray : black
                byLineTextColor = storyRead ? getColorFromResource(byline, R.color.gray) : getColorFromResource(byline, com.kansascity.redzone.R.color.black);
                // byLineVisibility follows story.selected and is applied to selectedIndicator, not
                // to byline.
                byLineVisibility = storySelected ? View.VISIBLE : View.GONE;
        }
        // All five properties are set together, so a new story overwrites every value a recycled
        // row showed for its previous item.
        if ((dirtyFlags & 0x3L) != 0) {

            this.selectedIndicator.setVisibility(byLineVisibility);
            this.headline.setVisibility(headLineVisibility);
            this.headline.setTextColor(headLineTextColor);
            // Sets byline to the span built by setSubscriberOnlyTitle, which may be null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.byline, storyByLineResult);
            this.byline.setTextColor(byLineTextColor);
        }
    }
    // dirty flag: 0x1 story, 0x2 full rebind
    private  long dirtyFlags = 0xffffffffffffffffL;
}
