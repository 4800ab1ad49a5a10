package mil.beltavel.mcfp.chilldrills

import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException.
 */
private lateinit var firebaseAnalytics: FirebaseAnalytics

private lateinit var mDrawerLayout: DrawerLayout

/**
 * This is null until assigned.
 */
var navigationSideView: NavigationView? = null
