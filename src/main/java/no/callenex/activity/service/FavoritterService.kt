/*
 * Keeps a list of favourite Bedrift objects as one JSON string in a private SharedPreferences
 * file, under a key equal to the file name. Every change reads the whole list through getAll,
 * edits it in memory and writes the whole list back with apply. Entries are matched by id only.
 */
package no.callenex.activity.service

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import no.callenex.activity.fordeler.model.Bedrift

object FavoritterService {
    private var KEY_SP_PACKAGE = "BedriftList"

    fun saveFavoritt(bedrift: Bedrift, context: Context) {
        val sharedPreferences = context.getSharedPreferences(KEY_SP_PACKAGE, Context.MODE_PRIVATE)
        val allFavoritter = getAll(context)

        // The entry is appended without checking for it first, so saving the same id twice stores
        // two copies, and a later removal drops only the first.
        allFavoritter.add(bedrift)

        val editor = sharedPreferences.edit()
        val data = Gson().toJson(allFavoritter)
        editor.putString(KEY_SP_PACKAGE, data)
        editor.apply()
    }

    fun removeFavoritt(bedrift: Bedrift, context: Context) {
        val sharedPreferences = context.getSharedPreferences(KEY_SP_PACKAGE, Context.MODE_PRIVATE)
        var allFavoritter = getAll(context)

        val position = findFavorittPosition(allFavoritter, bedrift)
        // Only the first entry with a matching id is removed. An unknown id leaves the list
        // unchanged, but it is still written back.
        if (position != -1) allFavoritter.removeAt(position)

        val editor = sharedPreferences.edit()
        val data = Gson().toJson(allFavoritter)
        editor.putString(KEY_SP_PACKAGE, data)
        editor.apply()
    }

    fun getAll(context: Context): ArrayList<Bedrift> {
        val sharedPreferences = context.getSharedPreferences(KEY_SP_PACKAGE, Context.MODE_PRIVATE)
        // When the key is absent, Gson can return null for the empty default, and the elvis
        // operator turns that into a new empty list.
        val favList = Gson().fromJson<ArrayList<Bedrift>>(sharedPreferences.getString(KEY_SP_PACKAGE, ""), object : TypeToken<ArrayList<Bedrift>>() {}.type)
        return favList ?: ArrayList<Bedrift>()
    }

    fun isFavoritt(bedrift: Bedrift, context: Context): Boolean {
        return getAll(context).any { bedrift.id == it.id }
    }

    fun findFavorittPosition(bedriftList: List<Bedrift>, bedrift: Bedrift): Int {
        // Gives -1 when no match is found
        return bedriftList.indexOfFirst { bedrift.id == it.id }
    }

    fun getFavoritterCommaSeparated(context: Context): String {
        val allFavoritter = getAll(context)
        // joinToString uses ", " by default, so ids 3 and 7 give "3, 7", with a space after the
        // comma.
        return allFavoritter.joinToString { "${it.id}" }
    }
}
