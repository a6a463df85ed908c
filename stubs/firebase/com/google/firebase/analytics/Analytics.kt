// Stand-in for com.google.firebase:firebase-analytics (the Firebase.analytics extension), which is not served here.
package com.google.firebase.analytics

import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp

/** The analytics of the default FirebaseApp. */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext)
