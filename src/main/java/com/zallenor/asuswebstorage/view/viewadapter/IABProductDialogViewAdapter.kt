/*
 * Shows Play Billing subscription SKUs as a single-choice list. onBindViewHolder fills each row
 * through ViewHolder.bind, which turns the SKU's ISO 8601 subscription period into a localized
 * title and cost line, then styles the row as selected or not. selectedPosition is the only
 * selection state, and a tap redraws every row, so at most one row shows the check.
 */
package com.zallenor.asuswebstorage.view.viewadapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.zallenor.asuswebstorage.R

class IABProductDialogViewAdapter (
    var context: Context,
    var productLost: ArrayList<SkuDetails>
) :
    RecyclerView.Adapter<IABProductDialogViewAdapter.ViewHolder>() {
    /**
     * -1 means no row is selected, so no position matches until the user taps one.
     */
    var selectedPosition = -1

    companion object {
        /**
         * Picks a unit from the period's last letter only: "P1Y" gives year, "P1M" gives month,
         * and any other letter also gives month. The text must not be empty, since last() throws
         * on an empty string.
         */
        fun getSubscriptionUnit(text: String): String {
            when (text.last().toString()) {
                "Y" -> { return "year" }
                "M" -> { return "month"}
                else -> { return "month" }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_iab_product_dialog, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(productLost[position])

        // Both branches set all three properties because holders are reused, and a recycled row
        // that was once selected would otherwise keep its highlight.
        if (position == selectedPosition) {
            holder.llProductView.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_sheet_clicked))
            holder.tvProductTitle.setTextColor(ContextCompat. getColor( context, R.color.oobe_text_title))
            holder.btnProductCheck.visibility = View.VISIBLE
        } else {
            holder.llProductView.setBackgroundColor(Color.WHITE )
            holder.tvProductTitle.setTextColor(Color.BLACK)
            holder.btnProductCheck.visibility = View.INVISIBLE
        }

        holder.itemView.setOnClickListener {
            // Reads adapterPosition at tap time rather than the bound position, which may have
            // shifted since binding.
            selectedPosition = holder.adapterPosition
            // Redraws every row so the previously selected one turns white again and hides its
            // check.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return if (productLost.size <= 0) { 0 } else { productLost.size }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llProductView: LinearLayout = itemView.findViewById(R.id.ll_product_view)
        val tvProductTitle: TextView = itemView.findViewById(R.id.tv_item_iab_product_title)
        val tvProductDetail: TextView = itemView.findViewById(R.id.tv_item_iab_product_detail)
        val btnProductCheck: TextView = itemView.findViewById(R.id.btn_item_iab_choose)

        fun bind(product: SkuDetails) {
            // A SKU with an empty period leaves the row's texts unchanged.
            if (product.subscriptionPeriod != "") {
                // Strips the leading P and the trailing unit letter, so "P6M" yields "6", which is
                // passed with the SKU's formatted price into the cost string.
                val price = product.subscriptionPeriod.substring(1, product.subscriptionPeriod.length - 1)
                val unit = getSubscriptionUnit(product.subscriptionPeriod)
                val perPrice = product.price
                tvProductTitle.text = when(unit) {
                    "day" -> { context.getString(R.string.iab_daily) }
                    "week" -> { context.getString(R.string.iab_weekly) }
                    "month" -> { context.getString(R.string.iab_monthly) }
                    "year" -> { context.getString(R.string.iab_yearly) }
                    else -> ""
                }
                tvProductDetail.text = when(unit) {
                    "day" -> { context.getString(R.string.iab_daily_cost, perPrice, price) }
                    "week" -> { context.getString(R.string.iab_weekly_cost, perPrice, price) }
                    "month" -> { context.getString(R.string.iab_monthly_cost, perPrice, price) }
                    "year" -> { context.getString(R.string.iab_yearly_cost, perPrice, price) }
                    else -> ""
                }
            }
        }
    }

}
