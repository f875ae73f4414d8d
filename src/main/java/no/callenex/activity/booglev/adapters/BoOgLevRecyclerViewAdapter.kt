/*
 * Binds a list of BoOgLev items into rows showing tittel and dato. Tapping a row's container opens
 * BoOgLevPdfActivity with the item's title and a URL made from a base plus the item's filename.
 * itemList is a var, so a caller can swap in a new list and then notify the adapter.
 */
package no.callenex.activity.booglev.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.callenex.activity.R
import no.callenex.activity.booglev.activities.BoOgLevPdfActivity
import no.callenex.activity.booglev.model.BoOgLev

class BoOgLevRecyclerViewAdapter(var context: Context, var itemList: List<BoOgLev>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val TAG = "BoOgLevRVA"

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val container: LinearLayout = view.findViewById(R.id.container)
        val date: TextView = view.findViewById(R.id.date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.bo_og_lev_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val boOgLevItem: BoOgLev = itemList.get(position)

        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        val viewHolder: ViewHolder = holder as ViewHolder

        viewHolder.title.text = boOgLevItem.tittel
        viewHolder.date.text = boOgLevItem.dato

        viewHolder.container.setOnClickListener {
            val intent = Intent(context, BoOgLevPdfActivity::class.java)
            intent.putExtra("title", boOgLevItem.tittel)
            // The base comes from the system property mobo.pdf.url when it is set, otherwise from
            // the literal default. The filename is appended with no separator, so the base has to
            // end with a slash.
            intent.putExtra("url", System.getProperty("mobo.pdf.url", "http://files.housing-app.example/pdfs/booglevpdfs/") + boOgLevItem.filename)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

}
