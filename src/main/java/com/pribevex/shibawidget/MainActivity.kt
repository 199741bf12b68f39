package com.pribevex.shibawidget

import com.google.firebase.analytics.FirebaseAnalytics

private const val TAG = "Main Activity"
/**
 * Reading this before assignment throws UninitializedPropertyAccessException.
 */
internal lateinit var firebaseAnalytics: FirebaseAnalytics
var hasConsent = false

private const val sharedPrefFile = "shibaSharedpreference"
