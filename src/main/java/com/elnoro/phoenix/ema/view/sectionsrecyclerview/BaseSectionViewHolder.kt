/*
 * Generic base for section list view holders; each subclass renders one item of type T in bind.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseSectionViewHolder<T>(itemView: View,
                                        isHeader: Boolean = false
) : RecyclerView.ViewHolder(itemView){

    abstract fun bind(item: T)

}
