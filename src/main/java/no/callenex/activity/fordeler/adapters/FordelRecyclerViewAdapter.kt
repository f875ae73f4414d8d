/*
 * Shows a list of Tilbud offers as text rows in a RecyclerView, with one view type and a divider
 * between rows.
 */
package no.callenex.activity.fordeler.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import no.callenex.activity.R
import no.callenex.activity.fordeler.model.Tilbud

class FordelRecyclerViewAdapter(var context: Context, private val fordelerList: List<Tilbud>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val TAG = "FordelRVA"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fordel_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return fordelerList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val fordel = fordelerList.get(position)
        val mholder = holder as ViewHolder
        mholder.fordel.text = fordel.tilbud
        // The divider is hidden only on the final row and shown everywhere else, so with three
        // offers positions 0 and 1 show it and position 2 does not; both branches are needed
        // because holders are recycled.
        if (position == fordelerList.size - 1) {
            mholder.divider.setVisibility(View.GONE)
        } else {
            mholder.divider.setVisibility(View.VISIBLE)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val fordel = view.findViewById<TextView>(R.id.fordel)
        val divider = view.findViewById<View>(R.id.divider)
    }
}
