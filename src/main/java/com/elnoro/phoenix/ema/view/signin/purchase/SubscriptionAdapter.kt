/*
 * Lists subscription products, each paired with its billing SkuDetails, in a RecyclerView. setData
 * replaces the whole list, with null becoming empty, and redraws every row. Each row shows the
 * product, a button label made from the SKU price and a description made from the introductory
 * price. The row button sends its pair to the ProductClickListener.
 */
package com.elnoro.phoenix.ema.view.signin.purchase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import arrow.core.getOrElse
import com.android.billingclient.api.SkuDetails
import com.elnoro.phoenix.ema.databinding.SubscriptionItemBinding
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct
import com.elnoro.phoenix.ema.util.common.empty
import com.elnoro.phoenix.ema.util.ui.DataConsumer

class SubscriptionAdapter(
        val clickListener: SubscriptionAdapter.ProductClickListener
) : RecyclerView.Adapter<SubscriptionAdapter.ProductViewHolder>(), DataConsumer<List<Pair<SubscriptionProduct, SkuDetails>>?> {

    /**
     * The list is replaced as a whole by setData and never changed in place.
     */
    private var products: List<Pair<SubscriptionProduct, SkuDetails>> = emptyList()

    override fun getItemCount(): Int = products.size

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(products[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val binding = SubscriptionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ProductViewHolder(binding)
    }

    override fun setData(data: List<Pair<SubscriptionProduct, SkuDetails>>?) {
        products = data.orEmpty()
        notifyDataSetChanged()
    }

    inner class ProductViewHolder(private val binding: SubscriptionItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Pair<SubscriptionProduct, SkuDetails>) {

            binding.run {
                subscription = item
                buttonLabel = getPriceButtonText(item)
                description = getPriceText(item)
                // The listener is reset on every bind so that a recycled holder reports its
                // current item.
                actionButton.setOnClickListener { clickListener.onProductClick(it, item) }
                // Bindings apply right away, so a recycled row does not briefly show the previous
                // product.
                executePendingBindings()
            }
        }
    }

    // Falls back to the default button format when no specific one is configured
    private fun getPriceButtonText(data: Pair<SubscriptionProduct, SkuDetails>): String {

        // A format "Subscribe for %s" with price "$4.99" gives "Subscribe for $4.99". If neither
        // format is defined, the empty fallback format yields an empty label.
        return if (data.first.buttonTextFormat.isDefined()) {

            String.format(data.first.buttonTextFormat.getOrElse { String.empty() }, data.second.price)
        } else {
            String.format(data.first.defaultButtonTextFormat.getOrElse { String.empty() }, data.second.price)
        }
    }

    private fun getPriceText(data: Pair<SubscriptionProduct, SkuDetails>): String {

        return if (data.first.priceTextFormat.isDefined()) {

            // Without a priceTextFormat the description is empty, even when the SKU has an
            // introductory price.
            String.format(data.first.priceTextFormat.getOrElse { String.empty() }, data.second.introductoryPrice)
        } else {
            String.empty()
        }
    }

    /**
     * PurchaseFragment implements this to start the purchase for the tapped row.
     */
    interface ProductClickListener {
        fun onProductClick(view: View, data: Pair<SubscriptionProduct, SkuDetails>)
    }
}
