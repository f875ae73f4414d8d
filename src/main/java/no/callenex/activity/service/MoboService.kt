/*
 * Declares a Retrofit client for an API where every endpoint is the same PHP script, selected by
 * its action query parameter. Each call returns an RxJava2 Observable whose JSON body Gson parses
 * into model lists. create() reads the base URL from the mobo.api.url system property and falls
 * back to a built-in default.
 */
package no.callenex.activity.service

import io.reactivex.Observable

import no.callenex.activity.booglev.model.BoOgLev
import no.callenex.activity.fordeler.model.Bedrift
import no.callenex.activity.fordeler.model.By

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface MoboService {
    companion object Factory {
        /**
         * Each call builds a fresh Retrofit instance and service proxy.
         */
        fun create(): MoboService = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("mobo.api.url", "https://service-host.example/api/"))
                .build()
                .create(MoboService::class.java)
    }

    @GET("api2.php?action=getAll")
    fun getAllLocation(@Query("lat") lat: Float, @Query("lng") lng: Float): Observable<List<By>>

    /**
     * This uses the same action as getAllLocation but sends no lat or lng parameters.
     */
    @GET("api2.php?action=getAll")
    fun getAll(): Observable<List<By>>

    @GET("api2.php?action=getNearby")
    fun getNearby(@Query("lat") lat: Float, @Query("lng") lng: Float): Observable<List<Bedrift>>

    @GET("api2.php?action=getPdfs")
    fun getBoOgLev(): Observable<List<BoOgLev>>

    /**
     * The favs value is passed as one string, such as the output of getFavoritterCommaSeparated,
     * for example "3, 7". Retrofit URL-encodes it as a query value.
     */
    @GET("api2.php?action=getFavs")
    fun getFavorites(@Query("favs") favorites: String): Observable<List<Bedrift>>
}
