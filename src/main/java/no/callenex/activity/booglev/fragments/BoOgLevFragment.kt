/*
 * Lists BoOgLev items from MoboService in a RecyclerView with pull-to-refresh. onCreate builds the
 * service. onCreateView binds the views, installs an adapter with an empty list and connects the
 * refresh gesture to getBoOgLev. getBoOgLev runs the request on an IO thread and delivers the
 * result on the main thread. On success it replaces the adapter's list, and on either outcome it
 * clears the progress dialog and the refresh spinner. Each subscription is kept in a
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package no.callenex.activity.booglev.fragments

import android.app.AlertDialog
import android.os.Bundle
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
import com.google.android.material.snackbar.Snackbar
import dmax.dialog.SpotsDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import no.callenex.activity.MainActivity
import no.callenex.activity.R
import no.callenex.activity.booglev.adapters.BoOgLevRecyclerViewAdapter
import no.callenex.activity.booglev.model.BoOgLev
import no.callenex.activity.service.MoboService

class BoOgLevFragment : Fragment() {

    val TAG = "BoOgLevFragment"

    @BindView(R.id.recyclerview) lateinit var recyclerView: RecyclerView
    @BindView(R.id.swiperefresh) lateinit var swipeRefresh: SwipeRefreshLayout
    /**
     * The id comes from the Material library's R class, not the app's own, and this view only
     * anchors the error snackbar.
     */
    @BindView(com.google.android.material.R.id.container) lateinit var container: LinearLayout
    lateinit var adapter: BoOgLevRecyclerViewAdapter
    private val subscriptions = CompositeDisposable()
    private lateinit var api: MoboService
    lateinit var mainActivity: MainActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = MoboService.create()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_bo_og_lev, container, false)
        ButterKnife.bind(this, view)

        // The cast throws if the fragment is hosted by any other activity, and mainActivity later
        // serves as the progress dialog's context.
        mainActivity = activity as MainActivity

        recyclerView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        // The list starts empty, so rows appear only after getBoOgLev succeeds.
        adapter = BoOgLevRecyclerViewAdapter(context!!, ArrayList())
        recyclerView.adapter = adapter

        // The same color is given three times, so the refresh spinner does not cycle colors.
        swipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(context!!, R.color.colorPrimary),
            ContextCompat.getColor(context!!, R.color.colorPrimary),
            ContextCompat.getColor(context!!, R.color.colorPrimary)
        )

        swipeRefresh.setOnRefreshListener {
            getBoOgLev();
        }

        return view
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onDestroyView() {
        // clear disposes of pending requests so their callbacks do not touch views after teardown.
        // Unlike dispose, it leaves the composite usable when the view is created again.
        subscriptions.clear()
        super.onDestroyView()
    }

    fun getBoOgLev() {
        val dialog: AlertDialog = SpotsDialog.Builder()
                .setContext(mainActivity)
                .setMessage("Henter Bo og Lev...")
                .build()

        // During a swipe the SwipeRefreshLayout spinner already shows progress, so the dialog is
        // shown only otherwise. Dismissing a dialog that was never shown does nothing.
        if (!swipeRefresh.isRefreshing) dialog.show()

        // subscribeOn moves the network call off the main thread, and observeOn brings the result
        // back to it so the views can be updated.
        val disposable = api.getBoOgLev()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            updateRecyclerView(result)
                            dialog.dismiss()
                            swipeRefresh.isRefreshing = false
                        },
                        { error ->
                            dialog.dismiss()
                            swipeRefresh.isRefreshing = false
                            Snackbar.make(container, "Forespørsel feilet.", Snackbar.LENGTH_SHORT).show()
                        }
                )
        subscriptions.add(disposable)
    }

    private fun updateRecyclerView(itemList: List<BoOgLev>) {
        // The list is replaced wholesale and every row is redrawn, with no diffing.
        adapter.itemList = itemList
        adapter.notifyDataSetChanged()
    }

}
