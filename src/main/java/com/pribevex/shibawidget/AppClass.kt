/*
 * Keeps the running Application in a static field from onCreate, so code without a Context can
 * reach the application context through ctx.
 */
package com.pribevex.shibawidget

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

class AppClass : Application() {
    companion object {
        private const val TAG = "AppClass"

        @SuppressLint("StaticFieldLeak")
        var instance: AppClass? = null

        /**
         * Throws if read before onCreate has set instance.
         */
        val ctx: Context
            get() = instance!!.applicationContext
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
