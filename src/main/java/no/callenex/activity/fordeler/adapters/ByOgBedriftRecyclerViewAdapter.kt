/*
 * Adapts city and company data for a RecyclerView, showing either companies grouped under city
 * header rows or a flat company list with distances. In grouped mode the constructor flattens the
 * cities once into byBedriftList, and item count, view type and binding all index that list.
 * Company rows load a logo through Glide, show and toggle favourite state through
 * FavoritterService, and register with a ViewBinderHelper keyed by company id for swipe handling.
 * Tapping a row opens BedriftActivity with the company serialized to JSON.
 */
package no.callenex.activity.fordeler.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

import no.callenex.activity.R
import no.callenex.activity.fordeler.BedriftActivity
import no.callenex.activity.fordeler.model.Bedrift
import no.callenex.activity.fordeler.model.By
import no.callenex.activity.fordeler.model.ByBedriftItem
import no.callenex.activity.global.swipereveallayout.SwipeRevealLayout
import no.callenex.activity.global.swipereveallayout.ViewBinderHelper
import no.callenex.activity.service.FavoritterService

/**
 * Exactly one of byList and bedriftList is expected to be non-null: byList selects grouped mode
 * and bedriftList selects flat mode, and getItemCount reports zero when both or neither are set.
 */
class ByOgBedriftRecyclerViewAdapter
(var context: Context, var byList: List<By>?, var bedriftList: List<Bedrift>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val TAG = "ByOgBedriftRVA"
    // The flattened grouped list, holding header entries (section true) and company entries
    // (section false); it stays empty in flat mode.
    var byBedriftList = ArrayList<ByBedriftItem>()
    // Shared by all company rows so that swipe state is tracked per company id instead of per
    // recycled view.
    var binderHelper: ViewBinderHelper

    init {
        // Flattening runs only once, here, so a later change to byList is not reflected unless
        // findByBedriftItems is called again.
        if (byList != null) {
            byBedriftList = findByBedriftItems()
        }
        binderHelper = ViewBinderHelper()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // View type 0 gets the company row layout and any other value the title layout, matching
        // the 0/1 values from getItemViewType.
        if (viewType == 0) {
            val view = inflater.inflate(R.layout.bedrift_item, parent, false)
            return ViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.bedrift_item_title, parent, false)
            return ViewHolderTitle(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (byList != null) {
            val item = byBedriftList.get(position)
            // The cast below relies on getItemViewType having picked the same layout for this
            // position from the same section flag.
            if (item.section!!) {
                val mholder = holder as ViewHolderTitle
                val title = mholder.title

                title.text = item.bynavn
            } else {
                val mholder = holder as ViewHolder
                val imgUrl =
                    "http://mobil.app-host.example/app/crudBedrift.php?action=showLogo&id=" + item.bedrift!!.id
                // Binding by company id lets the helper restore the swipe state of that company
                // when the holder is reused for it.
                binderHelper.bind(mholder.swipelayout, item.bedrift!!.id)
                binderHelper.setOpenOnlyOne(true)
                // Both the heart icon and the selected marker are set on every bind because
                // recycled holders keep whatever state the previous item left.
                if (FavoritterService.isFavoritt(item.bedrift!!, context)) {
                    mholder.heartimg.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.heart_filled
                        )
                    )
                    mholder.selectedheart.setVisibility(View.VISIBLE)
                } else {
                    mholder.heartimg.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.heart_unfilled
                        )
                    )
                    mholder.selectedheart.setVisibility(View.GONE)
                }
                // The listener is replaced on each bind so that it captures the company now shown
                // in this holder.
                mholder.heartbtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        heartBtnPressed(item.bedrift!!, mholder)
                    }
                })
                // Grouped rows carry no distance, so the location line is always hidden here.
                mholder.locationcontainer.setVisibility(View.GONE)
                val requestOptions = RequestOptions()
                // Asks Glide to size the decoded logo to 500 by 700 pixels before placing it in
                // the ImageView.
                requestOptions.override(500, 700)
                Glide.with(context).load(imgUrl).apply(requestOptions).into(mholder.logo)
                mholder.divider.setVisibility(View.VISIBLE)
                // The last item has no next entry, so the divider is hidden there
                try {
                    // A divider before a city header is white and one before another company is
                    // gray; for entries header A, company X, header B, X gets a white divider.
                    if (byBedriftList.get(position + 1).section!!) {
                        mholder.divider.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.white
                            )
                        )
                    } else {
                        mholder.divider.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.gray
                            )
                        )
                    }
                } catch (e: Exception) {
                    mholder.divider.setVisibility(View.GONE)
                }
                setOnClickListenerOnContainer(mholder.container, item.bedrift!!)
            }
        } else {
            // Flat mode indexes bedriftList directly, so every position is a company row.
            val item = bedriftList!!.get(position)
            val mholder = holder as ViewHolder
            val imgUrl =
                "http://mobil.app-host.example/app/crudBedrift.php?action=showLogo&id=" + item.id
            binderHelper.bind(mholder.swipelayout, item.id)
            binderHelper.setOpenOnlyOne(true)
            if (FavoritterService.isFavoritt(item, context)) {
                mholder.heartimg.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.heart_filled
                    )
                )
                mholder.selectedheart.setVisibility(View.VISIBLE)
            } else {
                mholder.heartimg.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.heart_unfilled
                    )
                )
                mholder.selectedheart.setVisibility(View.GONE)
            }
            mholder.heartbtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    heartBtnPressed(item, mholder)
                }
            })
            mholder.locationcontainer.setVisibility(View.VISIBLE)
            // Uses the default locale, so a distance of 3.14159 shows as 3.14 or 3,14 depending on
            // the device's decimal separator.
            mholder.locationtext.text = java.lang.String.format(
                "%.2f",
                item.distance
            ) + " km fra din nåværende posisjon."
            // A null distance still goes through the format above, and the container is then
            // hidden so that text never shows.
            if (item.distance == null) {
                mholder.locationcontainer.setVisibility(View.GONE)
            }
            val requestOptions = RequestOptions()
            requestOptions.override(500, 700)
            Glide.with(context).load(imgUrl).apply(requestOptions).into(mholder.logo)
            setOnClickListenerOnContainer(mholder.container, item)
        }
    }

    // The company is converted to JSON when the row is tapped, so the extra reflects the object's
    // state at tap time.
    private fun setOnClickListenerOnContainer(container: RelativeLayout, bedrift: Bedrift) {
        container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(context, BedriftActivity::class.java)
                intent.putExtra("bedrift", Gson().toJson(bedrift))
                context.startActivity(intent)
            }
        })
    }

    override fun getItemCount(): Int {
        if (byList != null && bedriftList == null) {
            return byBedriftList.size
        } else if (byList == null && bedriftList != null) {
            return bedriftList!!.size
        } else {
            return 0
        }
    }

    // 1 = city section header, 0 = company row
    override fun getItemViewType(position: Int): Int {
        // Flat mode has only company rows, so it always returns 0.
        if (byList != null) {
            val item = byBedriftList.get(position)
            if (item.section!!) {
                return 1
            } else {
                return 0
            }
        } else {
            return 0
        }
    }

    // Flattens the cities into a header entry followed by that city's companies
    fun findByBedriftItems(): ArrayList<ByBedriftItem> {
        // Besides returning the list, this also reassigns the byBedriftList field, and it requires
        // each city's navn and bedrifter to be non-null.
        byBedriftList = ArrayList()
        var currentBy = ""
        var i = 0
        for (by in byList!!) {
            // The first city always opens a header; after that, a header is added only when the
            // name differs from the previous city, so cities A, A, B give header A, A's companies,
            // A's companies, header B, B's companies.
            if (i == 0) {
                currentBy = by.navn!!
                val byBedriftItem = ByBedriftItem()
                byBedriftItem.bynavn = by.navn
                byBedriftItem.section = true
                byBedriftList.add(byBedriftItem)
            }
            if (currentBy != by.navn) {
                currentBy = by.navn!!
                val byBedriftItem = ByBedriftItem()
                byBedriftItem.bynavn = by.navn
                byBedriftItem.section = true
                byBedriftList.add(byBedriftItem)
            }
            // Each company gets its own entry right after its city's header, keeping the order of
            // the input.
            for (bedrift in by.bedrifter!!) {
                val byBedriftItem = ByBedriftItem()
                byBedriftItem.section = false
                byBedriftItem.bedrift = bedrift
                byBedriftList.add(byBedriftItem)
            }
            i++
        }
        return byBedriftList
    }

    // Toggles the stored favourite and updates this holder's icons directly, so the row changes
    // without a rebind.
    fun heartBtnPressed(bedrift: Bedrift, holder: ViewHolder) {
        if (FavoritterService.isFavoritt(bedrift, context)) {
            FavoritterService.removeFavoritt(bedrift, context)
            holder.heartimg.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.heart_unfilled
                )
            )
            holder.selectedheart.setVisibility(View.GONE)
        } else {
            FavoritterService.saveFavoritt(bedrift, context)
            holder.heartimg.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.heart_filled
                )
            )
            holder.selectedheart.setVisibility(View.VISIBLE)
        }
        // Closes the swiped row for this company after the toggle, using the same id the row was
        // bound with.
        binderHelper.closeLayout(bedrift.id)
    }

    // Holds the company row views, which both modes use; the location views are only shown in flat
    // mode.
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val swipelayout = view.findViewById<SwipeRevealLayout>(R.id.swipe_layout)
        val container = view.findViewById<RelativeLayout>(R.id.container)
        val heartbtn = view.findViewById<LinearLayout>(R.id.heart)
        val heartimg = view.findViewById<ImageView>(R.id.heart_image)
        val logo = view.findViewById<ImageView>(R.id.logo)
        val divider = view.findViewById<View>(R.id.divider)
        val selectedheart = view.findViewById<ImageView>(R.id.selectedheart)
        val locationtext = view.findViewById<TextView>(R.id.location_text)
        val locationcontainer = view.findViewById<LinearLayout>(R.id.location_container)
    }

    // Holds the single title view of a city header row.
    class ViewHolderTitle(view: View) : RecyclerView.ViewHolder(view) {
        val title = view.findViewById<TextView>(R.id.title)
    }
}
