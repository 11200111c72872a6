/*
 * Takes the current News and the prepared StoryItem rows through newInstance as plain fields, not
 * arguments, and binds both to the sheet's layout together with StoryDetailViewModel.
 * StoryItemAdapter starts empty and shows rows only once its setData is called. This fragment
 * passes the rows to the binding, not to the adapter. A row tap passes the story and the current
 * News to the view model's onStoryClicked.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.databinding.SeriesToutItemBinding
import com.elnoro.phoenix.ema.databinding.StoryDetailBinding
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.util.ui.DataConsumer
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The series list: the stories of the current story's series tout, each marked when read, when
 * shown now and when for subscribers only. Tapping one marks it read and opens it; the close
 * button dismisses the sheet.
 */
class SeriesToutBottomSheetFragment : BottomSheetDialogFragment() {

    private val storyDetailViewModel: StoryDetailViewModel by viewModel()
    /**
     * Held only in memory and not saved, so after the fragment is recreated these are null and
     * empty.
     */
    private var news: News? = null
    private var items: List<StoryItem> = emptyList()

    companion object {
        fun newInstance(news: News, items: List<StoryItem>): SeriesToutBottomSheetFragment =
            SeriesToutBottomSheetFragment().apply {
                this.news = news
                this.items = items
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stories are handed over in memory; a sheet restored without them closes.
        if (news == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<StoryDetailBinding>(
            inflater, R.layout.fragment_series_tout_bottom_sheet, container, false)
        binding.storiesRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.storiesRecyclerView.adapter = StoryItemAdapter { item ->
            news?.let { storyDetailViewModel.onStoryClicked(requireContext(), item.story, it) }
        }
        // Skipped when news is null, which is the case only for a sheet already being dismissed in
        // onCreate.
        news?.let { binding.setNews(it) }
        binding.setViewModel(storyDetailViewModel)
        binding.setItems(items)
        // Applies the bindings now, so the views hold their values before the root is returned.
        binding.executePendingBindings()
        return binding.root
    }

    /**
     * The rows of the series list, bound through SeriesToutItemBinding.
     */
    private class StoryItemAdapter(private val onClick: (StoryItem) -> Unit) :
        RecyclerView.Adapter<StoryItemAdapter.Holder>(), DataConsumer<List<StoryItem>> {

        private var data: List<StoryItem> = emptyList()

        class Holder(val binding: SeriesToutItemBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * Replaces the whole list and redraws every row; nothing is diffed.
         */
        override fun setData(data: List<StoryItem>) {
            this.data = data
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(SeriesToutItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = data[position]
            holder.binding.setStoryItem(item)
            holder.binding.executePendingBindings()
            // The listener captures this row's item, so it is set again on each bind to match the
            // recycled holder.
            holder.binding.root.setOnClickListener { onClick(item) }
        }

        override fun getItemCount(): Int = data.size
    }
}
