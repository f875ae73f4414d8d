/*
 * Lists either cities (By) or companies (Bedrift) in one RecyclerView, loading them from
 * MoboService with RxJava: requests run on the io scheduler and results come back on the main
 * thread. Each show method opens a loading dialog unless a pull-to-refresh is already spinning,
 * sets the toolbar subtitle on MainActivity, and on success hands the list to updateRecyclerViewBy
 * or updateRecyclerViewBedrift. Those keep one list on the fragment and one on the adapter, so
 * onStart can repopulate a freshly built view. onCreate must run before any request (it creates
 * api), and onCreateView must run before any show method, because it binds the views and sets
 * mainActivity and adapter.
 */
package no.callenex.activity.fordeler.fragment

import android.app.AlertDialog
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.material.R
import com.google.android.material.snackbar.Snackbar

import dmax.dialog.SpotsDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import no.callenex.activity.MainActivity
import no.callenex.activity.fordeler.adapters.ByOgBedriftRecyclerViewAdapter
import no.callenex.activity.fordeler.model.Bedrift
import no.callenex.activity.fordeler.model.By
import no.callenex.activity.service.FavoritterService
import no.callenex.activity.service.MoboService

class FordelerFragment : Fragment() {

    // Hosting activity and adapter for recycler view
    lateinit var mainActivity: MainActivity
    /**
     * Replaced by onCreateView and setRecyclerViewAdapter; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: ByOgBedriftRecyclerViewAdapter

    // Butterknife bindings
    @BindView(R.id.container)
    lateinit var container: LinearLayout

    /**
     * R is imported from the material library, so app resources need the full
     * no.callenex.activity.R path.
     */
    @BindView(no.callenex.activity.R.id.recyclerview)
    lateinit var recyclerView: RecyclerView

    /**
     * Its isRefreshing flag decides whether a show method opens its own loading dialog.
     */
    @BindView(no.callenex.activity.R.id.swiperefresh)
    lateinit var swipeRefresh: SwipeRefreshLayout

    private val TAG: String = "FordelerFragment"

    // Service for API calls
    private lateinit var api: MoboService
    /**
     * Every request subscription goes here; clear() in onDestroyView disposes them but leaves the
     * container usable for requests made after the view is recreated.
     */
    private val subscriptions = CompositeDisposable()

    // Saved rows
    var bedriftList: List<Bedrift>? = null
    /**
     * The update methods always null the other list, so after one has run at most one of these
     * holds data; they live on the fragment instance, not the view, so they outlast onDestroyView.
     */
    var byList: List<By>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One service instance per fragment, shared by all request methods.
        this.api = MoboService.create()
    }

    override fun onStart() {
        super.onStart()

        // Update recyclerview with saved data
        when {
            // Cities are checked first, so if both lists were set from outside, the city list is
            // the one shown.
            byList != null -> {
                // onStart runs after onCreateView, which built an empty adapter, so without this a
                // recreated view would show nothing until the next request.
                this.updateRecyclerViewBy(byList!!)
            }
            bedriftList != null -> {
                this.updateRecyclerViewBedrift(bedriftList!!)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View =  inflater.inflate(no.callenex.activity.R.layout.fragment_fordeler, container, false)

        // Bind butterknife
        ButterKnife.bind(this, rootView)

        // Fails with ClassCastException if the fragment is hosted by another activity; MODE, the
        // mode constants, toolbarSubTitle and coordinatorLayout are all read from it.
        mainActivity = activity as MainActivity

        // View and RecyclerView
        val context = this.context
        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = llm
        // Both lists start null, so the list is empty until an update method fills the adapter.
        adapter = ByOgBedriftRecyclerViewAdapter(context!!, null, null)
        recyclerView.adapter = adapter

        // Swipe refresh
        swipeRefresh.setColorSchemeColors(
                ContextCompat.getColor(context, no.callenex.activity.R.color.colorPrimary),
                ContextCompat.getColor(context, no.callenex.activity.R.color.colorPrimary),
                ContextCompat.getColor(context, no.callenex.activity.R.color.colorPrimary)
        )
        swipeRefresh.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh repeats the current mode: favorites and all are fetched here directly,
                // while both location modes go through mainActivity.findLocation.
                if (mainActivity.MODE == mainActivity.FAVORITES) {
                    showFavs()
                } else if (mainActivity.MODE == mainActivity.NEARBY) {
                    mainActivity.findLocation()
                } else if (mainActivity.MODE == mainActivity.ALL_LOCATION) {
                    mainActivity.findLocation()
                } else if (mainActivity.MODE == mainActivity.ALL) {
                    showAll()
                }
            }
        })

        return rootView
    }

    override fun onDestroyView() {
        subscriptions.clear()
        super.onDestroyView()
    }

    fun showAll() {

        // Show loading dialog
        val alertDialog: AlertDialog = SpotsDialog.Builder()
                .setContext(mainActivity)
                .setMessage("Henter fordeler...")
                .build()
        // During a pull-to-refresh the swipe spinner already shows progress, so the dialog is
        // built but not shown; the success and error paths both dismiss it and stop the spinner
        // either way.
        if(!swipeRefresh.isRefreshing) alertDialog.show()

        mainActivity.toolbarSubTitle.text = "Alle"

        // The full listing comes back as cities, so the By path is used.
        val subscription = api.getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    Log.d(TAG, result.size.toString())

                    // Update recyclerview
                    this.updateRecyclerViewBy(result)

                    // Close dialog
                    alertDialog.dismiss()

                    // Stop swiperefresh
                    swipeRefresh.isRefreshing = false
                }, { error ->
                    error.printStackTrace()
                    Log.d(TAG, "ERROR 1")
                    alertDialog.dismiss()
                    swipeRefresh.isRefreshing = false
                    // Request failures are shown in the fragment's own container, while
                    // showSnackBarError uses the activity's coordinator layout.
                    Snackbar.make(
                            container,
                            "Forespørsel feilet.",
                            Snackbar.LENGTH_SHORT).show()
                })

        // Each request is added to the shared CompositeDisposable so it can be disposed together
        // with the others when the view is destroyed.
        subscriptions.add(subscription)
    }

    /**
     * Same flow as showAll, but filtered by the device position.
     */
    fun showAllLocation(location: Location) {

            // Show loading dialog
            val alertDialog: AlertDialog = SpotsDialog.Builder()
                    .setContext(mainActivity)
                    .setMessage("Henter fordeler...")
                    .build()
            if(!swipeRefresh.isRefreshing) alertDialog.show()

            mainActivity.toolbarSubTitle.text = "Alle"

            // Coordinates are narrowed from Double to Float, keeping about seven significant
            // digits, so a latitude of 59.913868 is sent as roughly 59.91387.
            val subscription = api.getAllLocation(location.latitude.toFloat(), location.longitude.toFloat())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        Log.d(TAG, result.size.toString())

                        // Update recyclerview
                        this.updateRecyclerViewBy(result)

                        // Close dialog
                        alertDialog.dismiss()

                        // Stop swiperefresh
                        swipeRefresh.isRefreshing = false
                    }, { error ->
                        Log.d(TAG, "ERROR 2")
                        error.printStackTrace()
                        alertDialog.dismiss()
                        swipeRefresh.isRefreshing = false
                        Snackbar.make(
                                container,
                                "Forespørsel feilet.",
                                Snackbar.LENGTH_SHORT).show()
                    })

            // Tracked with the others so onDestroyView disposes it.
            subscriptions.add(subscription)


    }

    /**
     * Unlike showAll, the subtitle is set before the dialog, and the nearby results are companies,
     * so they take the Bedrift path.
     */
    fun showNearby(location: Location) {
        mainActivity.toolbarSubTitle.text = "I nærheten"

        // Show loading dialog
        val alertDialog: AlertDialog = SpotsDialog.Builder()
                .setContext(mainActivity)
                .setMessage("Henter fordeler i nærheten...")
                .build()
        if(!swipeRefresh.isRefreshing) alertDialog.show()

        // As in showAllLocation, latitude and longitude are sent as Float.
        val subscription = api.getNearby(
                location.latitude.toFloat(),
                location.longitude.toFloat())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    Log.d(TAG, result.size.toString())

                    // Update recyclerview
                    this.updateRecyclerViewBedrift(result)

                    // Close dialog
                    alertDialog.dismiss()

                    // Stop swiperefresh
                    swipeRefresh.isRefreshing = false
                }, { error ->
                    error.printStackTrace()
                    Log.d(TAG, "ERROR 3")
                    alertDialog.dismiss()
                    swipeRefresh.isRefreshing = false
                    Snackbar.make(
                            container,
                            "Forespørsel feilet.",
                            Snackbar.LENGTH_SHORT).show()
                })

        // Tracked with the others so onDestroyView disposes it.
        subscriptions.add(subscription)

    }

    /**
     * Favorites are read from FavoritterService as one comma-separated string.
     */
    fun showFavs() {
        val favs = FavoritterService.getFavoritterCommaSeparated(mainActivity)

        // An empty string means no favorites: no request is made and the subtitle and list are
        // left as they were.
        if (favs == "") {
            this.showSnackBarError(no.callenex.activity.R.drawable.heart_filled, "Du har ingen favoritter.")
        } else {
            mainActivity.toolbarSubTitle.text = "Favoritter"



            // Show loading dialog
            val alertDialog: AlertDialog = SpotsDialog.Builder()
                    .setContext(mainActivity)
                    .setMessage("Henter favoritter...")
                    .build()
            if(!swipeRefresh.isRefreshing) alertDialog.show()

            // The whole comma-separated string goes to the service in a single request; the
            // results are companies.
            val subscription = api.getFavorites(favs)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        Log.d(TAG, result.size.toString())

                        // Update recyclerview
                        this.updateRecyclerViewBedrift(result)

                        // Close dialog
                        alertDialog.dismiss()

                        // Stop swiperefresh
                        swipeRefresh.isRefreshing = false
                    }, { error -> // On error:
                        alertDialog.dismiss()
                        // This error path neither logs nor prints the stack trace, unlike the
                        // other request methods.
                        swipeRefresh.isRefreshing = false
                        Snackbar.make(
                                container,
                                "Forespørsel feilet.",
                                Snackbar.LENGTH_SHORT
                        ).show()
                    })

            subscriptions.add(subscription)
        }
    }

    // Update recyclerview with data
    private fun updateRecyclerViewBy(byList: List<By>) {
        // Nulling the company list first keeps the fragment and adapter from holding both kinds at
        // once.
        this.bedriftList = null
        this.byList = byList
        adapter.bedriftList = null
        adapter.byList = byList
        // Only the city path asks the adapter to run findByBedriftItems before the full rebind.
        adapter.findByBedriftItems()
        adapter.notifyDataSetChanged()
    }
    /**
     * Mirror of updateRecyclerViewBy for companies; it does not call findByBedriftItems.
     */
    private fun updateRecyclerViewBedrift(bedriftList: List<Bedrift>) {
        this.bedriftList = bedriftList
        this.byList = null
        adapter.bedriftList = bedriftList
        adapter.byList = null
        adapter.notifyDataSetChanged()
    }


    /**
     * Repeats the setup in onCreateView and swaps in an empty adapter; the saved lists are not
     * reapplied, so rows stay empty until the next update or onStart. The view must be bound and
     * the fragment attached, or context!! throws.
     */
    fun setRecyclerViewAdapter() {
        val context = this.context
        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = llm
        adapter = ByOgBedriftRecyclerViewAdapter(context!!, null, null)
        recyclerView.adapter = adapter
    }

    // Error
    private fun showSnackBarError(icon: Int, errMsg: String) {
        // Shown on the activity's coordinator layout for the long duration; only errMsg is used
        // for the text.
        val snackbar = Snackbar.make(mainActivity.coordinatorLayout, errMsg, Snackbar.LENGTH_LONG)
        snackbar.show()
    }

}
