/*
 * Shows a fading logo for one second, then initializes the ad SDK, loads and shuffles the chat
 * scenarios into App.scenario, and starts MainActivity. Before the delay it makes sure the "rated"
 * preference exists. If a value was already saved, it is copied into MainActivity.rated. The
 * activity finishes on its first pause, and onDestroy drops the pending callback, so the delayed
 * steps run only if the splash stays in front for the whole second.
 */
package com.altanex.blackpinkchat.messenger

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.applovin.sdk.AppLovinSdk

import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class SplashScreenActivity : AppCompatActivity() {
    // This is the loading time of the splash screen
    private val SPLASH_TIME_OUT: Long = 1000 // 1 sec
    private val sharedPrefFile = "kotlinsharedpreference"
    /**
     * Created on the main thread, so the delayed block, including the file read and JSON parse,
     * runs on the UI thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_splash_screen)

        // Fades the logo from transparent to opaque over 300 ms, slow at first and faster toward
        // the end.
        val animFadeIn = AlphaAnimation(0f, 1f)
        animFadeIn.interpolator = AccelerateInterpolator()
        animFadeIn.startOffset = 0
        animFadeIn.duration = 300
        findViewById<LinearLayout>(R.id.loadingLogo).animation = animFadeIn

        // check if the user has rated the app before launching the MainActivity
        val sharedPreferences: SharedPreferences =
            this.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)
        val savedString: String? = sharedPreferences.getString("rated", null)

        // When nothing was saved, "N" is written and MainActivity.rated keeps its default null;
        // otherwise rated takes the saved value.
        if (savedString == null) {
            val editor = sharedPreferences.edit()
            editor.apply {
                putString("rated", "N")
            }.apply()
            editor.commit()
        } else {
            MainActivity.rated = sharedPreferences.getString("rated", "N")
        }

        // Scenarios are loaded before startActivity, so App.scenario is already filled, or still
        // null after a failure, when MainActivity is created.
        handler.postDelayed({
            AppLovinSdk.getInstance(this).setMediationProvider("max");
            AppLovinSdk.getInstance(this).initializeSdk();

            // read scenarios from local file
            loadScenarios()

            startActivity(Intent(this, MainActivity::class.java))
        }, SPLASH_TIME_OUT)
    }

    override fun onPause() {
        super.onPause()
        // Finishing here also removes the splash once MainActivity covers it, so back from
        // MainActivity cannot return to it.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving within the first second cancels the pending start of MainActivity.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Lines are rejoined with "\n" and parsed as one JSON array. A missing file, a read error or
     * text that is not a JSON array is only logged, and App.scenario keeps its previous value,
     * null in a fresh process. The stream is closed in finally whether parsing succeeded or not.
     */
    private fun loadScenarios() {
        var jsonString = ""
        val inputStream: InputStream = resources.openRawResource(R.raw.local_scenarios)

        try {
            var line: String?
            val stringBuilder = StringBuilder()
            val reader: BufferedReader = BufferedReader(InputStreamReader(inputStream))
            line = reader.readLine()
            while (line != null) {
                stringBuilder.append(line).append("\n")
                line = reader.readLine()
            }
            jsonString = stringBuilder.toString()
            val json = JSONTokener(jsonString)
            val jsonArray: JSONArray = JSONArray(json)
            App.scenario = shuffleJsonArray(jsonArray)
        } catch (fileNotFound: FileNotFoundException) {
            Log.e("jsonFile", "File not found")
        } catch (ioException: IOException) {
            Log.e("jsonFile", "IOError")
        } catch (jsonException: JSONException) {
            Log.e("jsonFile", "Error while parsing json \n $jsonException");
        } finally {
            inputStream.close()
        }
    }

    @Throws(JSONException::class)
    fun shuffleJsonArray(array: JSONArray): JSONArray {
        val objectList: MutableList<JSONObject> = ArrayList(array.length())
        for (i in 0 until array.length()) {
            objectList.add(array.get(i) as JSONObject)
        }
        objectList.shuffle()
        // keep at most one scenario per profile
        val randomList = objectList.take(App.profiles.size)
        val result = JSONArray()
        for (i in 0 until randomList.size) {
            result.put(randomList[i])
        }
        return result
    }

}
