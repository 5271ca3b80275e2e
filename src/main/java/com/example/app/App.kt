package com.example.app

import android.app.Application
import androidx.work.Configuration

/** The app that hosts every part; WorkManager is configured on demand through it. */
class App : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
