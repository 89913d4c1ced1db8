/*
 * Lists product groups, with each row showing a group's name and content plus a buy button. Buy
 * taps go to a single listener, which the host must register through setOnItemClickListener before
 * any tap arrives.
 */
package com.zallenor.asuswebstorage.view.viewadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zallenor.asuswebstorage.R
import net.obmevia.aws.api.entity.IABProductListResponse.Group

class IABViewAdapter (
    var groupList: List<Group>
) : RecyclerView.Adapter<IABViewAdapter.ViewHolder>() {

    /**
     * Because this is lateinit, a buy tap before a listener is set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickListener: OnItemClickListener

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_iab_product, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(groupList[position])

        holder.btnBuy.setOnClickListener {
            // Passes the position at tap time, so the host can index groupList even if rows moved
            // after binding.
            onItemClickListener.onItemClick(it, holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int {
        // A list size is never negative, so this returns the size, which is 0 for an empty list.
        return if (groupList.size <= 0) { 0 } else { groupList.size }
    }
    

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvProduct :TextView = itemView.findViewById(R.id.tv_item_iab_product)
        private val tvContent :TextView = itemView.findViewById(R.id.tv_item_iab_content)
        val btnBuy : Button = itemView.findViewById(R.id.btn_item_iab_buy)
        fun bind(group: Group) {
            tvProduct.text = group.groupName
            tvContent.text = group.groupContent
        }

    }

}
