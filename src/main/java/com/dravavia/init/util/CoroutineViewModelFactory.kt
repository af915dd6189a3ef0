/*
 * Singleton factory that builds CoroutineViewModel subclasses by reflection, through their
 * constructor that takes one Application. It passes in the Application stored by init, so init
 * must run before create. Any other ViewModel class goes to the default no-argument factory.
 */
package com.dravavia.init.util

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

object CoroutineViewModelFactory : ViewModelProvider.NewInstanceFactory() {

    private lateinit var application: Application

    fun init(application: Application) {
        this.application = application
    }

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return if (CoroutineViewModel::class.java.isAssignableFrom(modelClass)) {
            val constructor = modelClass.getConstructor(Application::class.java)
            constructor.newInstance(application)
        } else super.create(modelClass)
    }
}
