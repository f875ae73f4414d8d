/*
 * Hosts a four-tab screen that adds four fragments once into a single container and switches
 * between them by showing one and hiding the rest, adjusting the toolbar title, its padding and
 * three menu items for each tab. The first tab's content depends on the MODE field, which the
 * options menu sets. The location modes go through a coarse-location permission check, read the
 * last known location and hand it to the first fragment. If no location is available, MODE falls
 * back to ALL. The startup order matters: fragments are loaded in onCreate, and the first showTab
 * call waits for onCreateOptionsMenu because showTab touches the menu items.
 */
package no.callenex.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import butterknife.BindView
import butterknife.ButterKnife

import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener

import no.callenex.activity.booglev.fragments.BoOgLevFragment
import no.callenex.activity.fordeler.fragment.FordelerFragment
import no.callenex.activity.info.InfoFragment
import no.callenex.activity.portal.PortalFragment

class MainActivity : AppCompatActivity() {
    /**
     * These views are filled by ButterKnife.bind in onCreate, so reading any of them before that
     * call throws for an uninitialised lateinit.
     */
    @BindView(R.id.coordinatorLayout)
    lateinit var coordinatorLayout: CoordinatorLayout
    @BindView(R.id.bottom_navigation_bar)
    lateinit var bottomNavigationBar: BottomNavigationBar
    @BindView(R.id.toolbar_top)
    lateinit var toolbar: Toolbar
    @BindView(R.id.toolbar_subtitle)
    lateinit var toolbarSubTitle: TextView
    @BindView(R.id.toolbar_layout)
    lateinit var toolbarLayout: LinearLayout
    @BindView(R.id.toolbar_title)
    lateinit var toolbarTitle: TextView
    /**
     * The fragment fields are either recovered by tag or newly created in loadFragments, which
     * must run before showTab or findLocation use them.
     */
    lateinit var fordelerFragment: FordelerFragment
    lateinit var boOgLevFragment: BoOgLevFragment
    lateinit var portalFragment: PortalFragment
    lateinit var infoFragment: InfoFragment
    /**
     * The menu item fields are assigned only in onCreateOptionsMenu, and showTab reads them
     * through the show and hide helpers.
     */
    lateinit var alleMenuItem: MenuItem
    lateinit var nearbyMenuItem: MenuItem
    lateinit var favoritesMenuItem: MenuItem
    val TAG = "MainActivityYall"
    val REQUEST_LOCATION_PERMISSION = 1337
    val FAVORITES = "FAVORITES"
    val NEARBY = "NEARBY"
    val ALL = "ALL"
    val ALL_LOCATION = "ALL_LOCATION"
    /**
     * MODE is read when the location callback arrives, not when the request is made, and it is
     * reset to ALL when no location is known.
     */
    var MODE = ALL_LOCATION

    private lateinit var fusedLocationClient: FusedLocationProviderClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)
        title = ""
        toolbarSubTitle.text = "Alle"
        // The location client is created before requestLocationPermision runs at the end of
        // onCreate, because that call may go straight to findLocation.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        setSupportActionBar(toolbar)
        // The built-in title is turned off so that the custom toolbarTitle TextView carries the
        // tab titles.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Light.ttf")
        toolbarTitle.setTypeface(typeface)
        toolbarSubTitle.setTypeface(typeface)
        loadFragments()
        setupNavigationBar()
        requestLocationPermision()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.tilbud_menu, menu)
        alleMenuItem = menu.findItem(R.id.alle)
        nearbyMenuItem = menu.findItem(R.id.nearby)
        favoritesMenuItem = menu.findItem(R.id.favorites)


        // The first tab is shown here rather than in onCreate because showTab toggles the three
        // menu items, which exist only from this point.
        showTab(0)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each choice sets MODE before the adapter is reset. The two location modes then get their
        // data asynchronously through the permission check, while favorites needs no location.
        when (item.itemId) {
            R.id.alle -> {
                MODE = ALL_LOCATION
                fordelerFragment.setRecyclerViewAdapter()
                requestLocationPermision()
            }
            R.id.nearby -> {
                MODE = NEARBY
                fordelerFragment.setRecyclerViewAdapter()
                requestLocationPermision()
            }
            R.id.favorites -> {
                MODE = FAVORITES
                fordelerFragment.setRecyclerViewAdapter()
                fordelerFragment.showFavs()
            }
        }
        // The item is passed on to the superclass result instead of being reported as consumed
        // here.
        return super.onOptionsItemSelected(item)
    }

    private fun loadFragments() {

        // Reuse the fragments the fragment manager restored after recreation
        if (supportFragmentManager.findFragmentByTag("fordeler") != null) {
            // Only the first tag is checked, so the other three are expected to be restored with
            // it. A missing one would make the non-null cast throw.
            fordelerFragment = supportFragmentManager.findFragmentByTag("fordeler") as FordelerFragment
            boOgLevFragment = supportFragmentManager.findFragmentByTag("booglev") as BoOgLevFragment
            portalFragment = supportFragmentManager.findFragmentByTag("portal") as PortalFragment
            infoFragment = supportFragmentManager.findFragmentByTag("info") as InfoFragment
        }

        // On a fresh start each fragment is added visible in its own commit under the tag that the
        // lookup above searches for. showTab later hides all but one.
        if (!this::fordelerFragment.isInitialized) {
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, FordelerFragment().also { fordelerFragment = it }, "fordeler").commit()
        }
        if (!this::boOgLevFragment.isInitialized) {
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, BoOgLevFragment().also { boOgLevFragment = it }, "booglev").commit()
        }
        if (!this::portalFragment.isInitialized) {
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, PortalFragment().also { portalFragment = it }, "portal").commit()
        }
        if (!this::infoFragment.isInitialized) {
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, InfoFragment().also { infoFragment = it }, "info").commit()
        }
    }


    private fun setupNavigationBar() {
        bottomNavigationBar
                .setActiveColor(R.color.colorPrimary)
                .setMode(BottomNavigationBar.MODE_FIXED)
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
                .setBarBackgroundColor(R.color.white)
        // The order in which items are added fixes the positions 0 to 3 that showTab maps to
        // fragments.
        bottomNavigationBar
                .addItem(BottomNavigationItem(R.drawable.ic_tilbud, "Fordeler"))
                .addItem(BottomNavigationItem(R.drawable.ic_book, "Bo & Lev"))
                .addItem(BottomNavigationItem(R.drawable.ic_lock, "Portal"))
                .addItem(BottomNavigationItem(R.drawable.ic_information, "Info"))
                .initialise()
        bottomNavigationBar.setAutoHideEnabled(false)
        bottomNavigationBar.setInActiveColor(R.color.gray)
        // Only a new selection switches tabs, so tapping the current tab again does nothing.
        bottomNavigationBar.setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
            override fun onTabReselected(position: Int) {}
            override fun onTabUnselected(position: Int) {}
            override fun onTabSelected(position: Int) {
                // Positions outside 0 to 3 are ignored.
                when (position) {
                    0 -> showTab(position)
                    1 -> showTab(position)
                    2 -> showTab(position)
                    3 -> showTab(position)
                }
            }
        })
    }

    fun showTab(position: Int) {
        val fragTransaction = supportFragmentManager.beginTransaction()
        val scale = resources.displayMetrics.density
        // The density converts dp to pixels, and adding 0.5 rounds to the nearest pixel. With a
        // density of 2.0, 25 dp gives 50.5, which becomes 50 px, and 15 dp gives 30 px.
        val dpAsPixels = (25 * scale + 0.5f).toInt()
        val normalPadding = (15 * scale + 0.5f).toInt()
        // Each branch shows one fragment and hides the other three within one transaction,
        // committed once at the end.
        when (position) {
            0 -> {
                fragTransaction.show(fordelerFragment)
                fragTransaction.hide(boOgLevFragment)
                fragTransaction.hide(portalFragment)
                fragTransaction.hide(infoFragment)
                toolbarTitle.text = "Fordeler"
                toolbarSubTitle.visibility = View.VISIBLE
                // Only the first tab pads the toolbar on the left, while the others pad it on the
                // right. This matches the subtitle being visible only there.
                toolbarLayout.setPadding(dpAsPixels, 0, 0, 0)
                showDotsActionBar()
            }
            1 -> {
                fragTransaction.hide(fordelerFragment)
                fragTransaction.show(boOgLevFragment)
                fragTransaction.hide(portalFragment)
                fragTransaction.hide(infoFragment)
                toolbarTitle.text = "Bo og Lev"
                toolbarSubTitle.visibility = View.GONE
                // The Bo og Lev fragment is asked to load its content every time its tab is
                // selected.
                boOgLevFragment.getBoOgLev()
                toolbarLayout.setPadding(0, 0, normalPadding, 0)
                hideDotsActionBar()
            }
            2 -> {
                fragTransaction.hide(fordelerFragment)
                fragTransaction.hide(boOgLevFragment)
                fragTransaction.show(portalFragment)
                fragTransaction.hide(infoFragment)
                toolbarTitle.text = "Portal"
                toolbarSubTitle.visibility = View.GONE
                toolbarLayout.setPadding(0, 0, normalPadding, 0)
                hideDotsActionBar()
            }
            3 -> {
                fragTransaction.hide(fordelerFragment)
                fragTransaction.hide(boOgLevFragment)
                fragTransaction.hide(portalFragment)
                fragTransaction.show(infoFragment)
                toolbarTitle.text = "MOBO Helgeland BBL"
                toolbarSubTitle.visibility = View.GONE
                toolbarLayout.setPadding(0, 0, normalPadding, 0)
                hideDotsActionBar()
            }
        }
        // For an unmatched position this commits an empty transaction and leaves the screen
        // unchanged.
        fragTransaction.commit()
    }

    private fun showDotsActionBar() {
        alleMenuItem.isVisible = true
        nearbyMenuItem.isVisible = true
        favoritesMenuItem.isVisible = true
    }

    private fun hideDotsActionBar() {
        alleMenuItem.isVisible = false
        nearbyMenuItem.isVisible = false
        favoritesMenuItem.isVisible = false
    }

    fun findLocation() {
        // lastLocation returns a cached fix that can be null, and the listener runs later, after
        // the MODE at that time has been read.
        fusedLocationClient.lastLocation
                .addOnSuccessListener(object : OnSuccessListener<Location> {
                    override fun onSuccess(location: Location?) {
                        if (location != null) {
                            // In FAVORITES mode a location that arrives is ignored, since neither
                            // branch matches.
                            if (MODE == ALL_LOCATION) {
                                fordelerFragment.showAllLocation(location)
                            } else if (MODE == NEARBY) {
                                fordelerFragment.showNearby(location)
                            }
                        } else {
                            // Without a known location the mode is forced to ALL so that the full
                            // list is shown instead.
                            MODE = ALL
                            fordelerFragment.showAll()
                        }
                    }
                })
    }

    private fun requestLocationPermision() {
        // Only coarse location is checked. If it is already granted, the location is read at once.
        // Otherwise the answer comes back through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION_PERMISSION)
        } else {
            findLocation()
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, as when the request is cancelled, is treated like a denial and
        // shows the full list.
        if (grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            fordelerFragment.showAll()
        } else {
            findLocation()
        }
    }

}
