/*
 * Starts the app process. onCreate stores the application as the shared instance, hands it to the
 * analytics Config, and registers the feedback and survey SDKs with keys read from string
 * resources. It then starts Koin with the app's modules and attaches an AuthAppLifecycleObserver
 * from Koin to the process lifecycle. The companion object holds state shared across the process.
 */
package com.elnoro.phoenix.ema

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import com.adobe.mobile.Config
import com.apptentive.android.sdk.Apptentive
import com.elnoro.phoenix.ema.di.accountModule
import com.elnoro.phoenix.ema.di.appModule
import com.elnoro.phoenix.ema.di.homeModule
import com.elnoro.phoenix.ema.di.settingsModule
import com.elnoro.phoenix.ema.di.storyModule
import com.elnoro.phoenix.ema.di.subscribeModule
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.viewmodel.di.viewModelModule
import com.kansascity.redzone.R
import com.qualtrics.digital.Qualtrics
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class PhoenixApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, because reading instance or elnoRoProperties before this line throws, since
        // the property is lateinit.
        instance = this
        Config.setContext(this)
        Apptentive.register(this, getString(R.string.apptentive_app_key), getString(R.string.apptentive_app_signature))
        Qualtrics.instance().initialize(getString(R.string.qualtrics_brand_id), getString(R.string.qualtrics_zone_id),
                getString(R.string.qualtrics_intercept_id), getString(R.string.qualtrics_survey_url), this)
        val koin = startKoin {
            androidContext(this@PhoenixApplication)
            modules(listOf(appModule, homeModule, storyModule, accountModule, subscribeModule, settingsModule,
                    viewModelModule))
        }.koin
        // Must follow startKoin, because the observer comes from the Koin container built in the
        // block above. It is never removed here, so it observes for the whole process.
        ProcessLifecycleOwner.get().lifecycle.addObserver(koin.get<AuthAppLifecycleObserver>())
    }

    /**
     * The market's own section names, from its resources.
     */
    class ElnoRoProperties(private val application: Application) {
        fun getMSSFSection(): String = application.getString(R.string.mssf_section)
    }

    companion object {
        lateinit var instance: PhoenixApplication
            private set

        /**
         * The sections the server config lists, keyed by name; set at launch.
         */
        var sections: Map<String, Section> = emptyMap()

        /**
         * The name of the first section, which the app opens on.
         */
        var defaultSectionName: String = ""

        /**
         * True until the adhesion ad has been animated in once.
         */
        var shouldAnimateAdhesionAd = true

        /**
         * A new ElnoRoProperties is built on every read, wrapping the current instance.
         */
        val elnoRoProperties: ElnoRoProperties
            get() = ElnoRoProperties(instance)
    }
}
