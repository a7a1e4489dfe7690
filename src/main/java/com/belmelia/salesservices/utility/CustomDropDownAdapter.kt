package com.belmelia.salesservices.utility

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.belmelia.salesservices.R
import com.belmelia.salesservices.entity.ServicePackage

/**
 * Spinner rows show each package's id and Arabic name. The given list is used as-is, not copied.
 */
class CustomDropDownAdapter(
    private val context: Context,
    dataSource: MutableList<ServicePackage>
) : BaseAdapter() {
    private val inflater: LayoutInflater
    private var items = dataSource

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * The id is the position, so ids change whenever the list is reordered or edited.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // here we create the actual row in the spinner dropdown
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ItemHolder
        if (convertView == null) {
            // if there is no view let's create it and set the holder
            view = inflater.inflate(R.layout.contract_package_spinner_item, parent, false)
            holder = ItemHolder(view)
            view.setTag(holder)
        } else {
            // if view exists then use the holder that it has
            view = convertView
            // Recycled rows were built in the branch above, so their tag holds an ItemHolder.
            holder = convertView.tag as ItemHolder
        }
        // we set the labels of the views using the data passed in the adapter
        holder.idView.text = items[position].pkid.toString()
        holder.nameView.text = items[position].nameAr
        return view
    }

    /**
     * Caches both TextViews so recycled rows skip findViewById.
     */
    private class ItemHolder(view: View?) {
        val idView: TextView
        val nameView: TextView

        init {
            idView = view!!.findViewById(R.id.contract_spinner_item_id)
            nameView = view.findViewById(R.id.contract_spinner_item_name)
        }
    }
}
