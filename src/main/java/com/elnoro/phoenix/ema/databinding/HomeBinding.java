/*
 * Abstract base for the home screen's generated bindings. It keeps direct references to the home
 * layout's views and to the HomeViewModel. Each subclass constructor supplies the views its own
 * layout contains and implements setViewModel to schedule a rebind. Which view fields are filled
 * differs by subclass: HomeBindingImpl, for example, passes null for secondaryViewPager, menuGroup
 * and menuButton. Code that reaches these fields through the base type cannot assume every one is
 * present.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel;

public abstract class HomeBinding extends ViewDataBinding {

    @NonNull public final AppBarLayout appBar;
    @NonNull public final CoordinatorLayout coordinatorLayout;
    @NonNull public final Toolbar homeToolbar;
    @NonNull public final ViewPager2 mainSectionViewPager;
    @NonNull public final ViewPager2 secondaryViewPager;
    @NonNull public final ConstraintLayout menuGroup;
    @NonNull public final TabLayout sectionListTabs;
    @NonNull public final FrameLayout storyDetailContainer;
    @NonNull public final View menuButton;

    /**
     * Written only by the subclass setViewModel, which also marks the binding dirty and requests a
     * rebind; assigning it directly would not update the dialog.
     */
    protected HomeViewModel viewModel;

    protected HomeBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout
            appBar, CoordinatorLayout coordinatorLayout, Toolbar homeToolbar, ViewPager2 mainSectionViewPager,
                                 ViewPager2 secondaryViewPager, ConstraintLayout menuGroup, TabLayout sectionListTabs,
                                 FrameLayout storyDetailContainer, View menuButton) {
        // _localFieldCount tells the base class how many observable fields the subclass tracks;
        // the home subclasses pass 1, for the alert dialog LiveData.
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.coordinatorLayout = coordinatorLayout;
        this.homeToolbar = homeToolbar;
        this.mainSectionViewPager = mainSectionViewPager;
        this.secondaryViewPager = secondaryViewPager;
        this.menuGroup = menuGroup;
        this.sectionListTabs = sectionListTabs;
        this.storyDetailContainer = storyDetailContainer;
        this.menuButton = menuButton;
    }

    public abstract void setViewModel(@Nullable HomeViewModel viewModel);

    public HomeViewModel getViewModel() {
        return viewModel;
    }
}
