package com.elnoro.phoenix.ema.util.ui

/**
 * Something that shows the data it is handed, such as a list adapter; the bindings hand their
 * bound list to a RecyclerView's adapter through this.
 */
interface DataConsumer<T> {
    /**
     * Gets the whole list each time; bindItems never passes null.
     */
    fun setData(data: T)
}
