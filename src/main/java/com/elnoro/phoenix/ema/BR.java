package com.elnoro.phoenix.ema;

/**
 * What the data-binding compiler generates: one id per bindable variable name, in alphabetical
 * order after {@code _all}. The bindings notify and dispatch setVariable on these.
 */
public class BR {
    /**
     * _all (0) stands for every property. The ids must match InnerBrLookup in the module mapper.
     */
    public static final int _all = 0;
    public static final int actions = 1;
    public static final int buttonLabel = 2;
    public static final int description = 3;
    public static final int email = 4;
    public static final int items = 5;
    public static final int news = 6;
    public static final int storyItem = 7;
    public static final int subscription = 8;
    public static final int viewModel = 9;
    public static final int viewState = 10;
}
