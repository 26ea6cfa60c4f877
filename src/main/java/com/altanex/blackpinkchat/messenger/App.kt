/*
 * Keeps process-wide state for the chat screens in the companion object: the fixed profile list,
 * the user's name, the scenario array, the music flag and the language. The Application itself
 * installs multidex in attachBaseContext and calls a bridge hook before the framework's onCreate.
 */
package com.altanex.blackpinkchat.messenger

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex

import com.altanex.blackpinkchat.messenger.model.Profile
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger

import kotlin.random.Random

import org.json.JSONArray

class App : Application() {
    companion object {
        val profiles = arrayListOf(
            Profile("Lisa", "Main Dancer, Lead Rapper, Sub-Vocalist", R.drawable.profile_lisa),
            Profile("Rosé", "Main Vocalist, Lead Dancer", R.drawable.profile_rose),
            Profile("Jennie", "Main Rapper, Lead Vocalist, Face of the Group", R.drawable.profile_jennie),
            Profile("Jisoo", "Lead Vocalist, Visual", R.drawable.profile_jisoo)
        )

        var username: String = "Sweetie"
        /**
         * Set by SplashScreenActivity.loadScenarios; stays null until that succeeds.
         */
        var scenario: JSONArray? = null
        /**
         * nextInt(1, 2) excludes its upper bound, so this is always 1 and newMsgProfiles holds one
         * profile picked at random once per process.
         */
        val randomProfileNb = Random.nextInt(1, 2)
        val newMsgProfiles: List<Profile> = profiles.shuffled().take(randomProfileNb)
        var bgMusicEnabled = true
        var bgMusicValue = 0
        var lang = Lang.EN
    }

    enum class Lang {
        EN, FR, AR
    }
    enum class MsgType {
        INCOMING_MSG, OUTGOING_MSG
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed here, before onCreate, so classes from secondary dex files can be loaded
        // later.
        MultiDex.install(this)
    }

    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/altanex/blackpinkchat/messenger/App;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        super.onCreate()
    }
}
