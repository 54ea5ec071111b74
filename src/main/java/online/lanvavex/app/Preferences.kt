/*
 * Keeps app settings in properties backed by SharedPreferences. Each value is read from storage
 * once, when the object is first used, and every assignment writes it back asynchronously with
 * apply(). firstRun is stored in a separate file named "Prefs"; all the other keys use the default
 * preferences.
 */
package online.lanvavex.app

import android.content.Context
import android.preference.PreferenceManager

import kotlin.properties.Delegates

object Preferences {
    private const val KEY_CITY = "city"
    private const val KEY_NEWS_URLS_HASH = "newsUrlsHash"
    private const val KEY_FIRST_RUN = "first_run"
    private const val KEY_TRANSLATION_TABLE_HASH = "translationTableHash"
    private const val KEY_TIMER_INSPECT = "timerInspect"

    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LanvaVexApplication.getInstance())

    /**
     * The store is written after every assignment, even one that repeats the current value. Reads
     * come from memory, so changes made to the file by other code are not seen until the process
     * restarts.
     */
    var city: String by Delegates.observable(sharedPreferences.getString(KEY_CITY, "")!!) { _, _, newValue ->
        sharedPreferences.edit().putString(KEY_CITY, newValue).apply()
    }

    var translationTableHash: String  by Delegates.observable(sharedPreferences.getString(KEY_TRANSLATION_TABLE_HASH, "")!!) { _, _, newValue ->
        sharedPreferences.edit().putString(KEY_TRANSLATION_TABLE_HASH, newValue).apply()
    }

    /**
     * firstRun defaults to true when its key is absent from this file.
     */
    private val oldSharedPreferences = LanvaVexApplication.getInstance().getSharedPreferences("Prefs", Context.MODE_PRIVATE)

    var firstRun: Boolean by Delegates.observable(oldSharedPreferences.getBoolean(KEY_FIRST_RUN, true)) { _, _, newValue ->
        oldSharedPreferences.edit().putBoolean(KEY_FIRST_RUN, newValue).apply()
    }

    /**
     * newsUrlsHash and timerInspect default to 0 when nothing is stored.
     */
    var newsUrlsHash: Int by Delegates.observable(sharedPreferences.getInt(KEY_NEWS_URLS_HASH, 0)) { _, _, newValue ->
        sharedPreferences.edit().putInt(KEY_NEWS_URLS_HASH, newValue).apply()
    }

    var timerInspect: Long by Delegates.observable(sharedPreferences.getLong(KEY_TIMER_INSPECT, 0)) { _, _, newValue ->
        sharedPreferences.edit().putLong(KEY_TIMER_INSPECT, newValue).apply()
    }
}
