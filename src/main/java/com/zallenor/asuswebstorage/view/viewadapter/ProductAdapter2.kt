/*
 * Shows the list given to setProducts, which replaces the current list and redraws every row. Each
 * bind sets the group name, the price or empty text, and a background that marks the selected
 * product. The selection lives in ProductItem itself, so moving the highlight needs the item
 * changed and the rows redrawn.
 */
package com.zallenor.asuswebstorage.view.viewadapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zallenor.asuswebstorage.R
import com.zallenor.asuswebstorage.model.ProductItem

/**
 * Rows of the purchase screen's current tab: the plan (its group name) and its Play price; the
 * chosen row is highlighted. A tap hands the product to onProductClick.
 */
class ProductAdapter2(private val onProductClick: (ProductItem) -> Unit) :
    RecyclerView.Adapter<ProductAdapter2.ViewHolder>() {

    private var products: List<ProductItem> = ArrayList()

    fun setProducts(products: List<ProductItem>) {
        this.products = products
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_iab_product2, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = products[position]
        holder.nameText.text = product.getGroupName()
        // Without a Play listing the product has no price to show.
        holder.priceText.text = product.getSkuDetails()?.getPrice() ?: ""
        if (product.isSelected()) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.bottom_sheet_clicked))
        } else {
            // The plain background is set every time because a recycled row may still carry the
            // highlight of another product.
            holder.itemView.setBackgroundColor(Color.WHITE)
        }
        // The listener is rebuilt on each bind so that it captures the product now shown in the
        // row.
        holder.itemView.setOnClickListener { onProductClick(product) }
    }

    override fun getItemCount(): Int {
        return products.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.product_name_text)
        val priceText: TextView = itemView.findViewById(R.id.product_price_text)
    }
}
