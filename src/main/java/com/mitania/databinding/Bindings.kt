/*
 * Hand-written view bindings that find views by id under a root view. Their static bind methods
 * are the ones BaseActivity looks up by reflection and calls with the content view's first child.
 */
package com.mitania.databinding

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mitania.R

class ActivitySplashBinding(val root: View, val tvMessage: TextView) {
    companion object {
        @JvmStatic
        fun bind(root: View) = ActivitySplashBinding(root, root.findViewById(R.id.tv_message))
    }
}

class ActivityHomeBinding(val root: View, val bottomNav: BottomNavigationView) {
    companion object {
        @JvmStatic
        fun bind(root: View) = ActivityHomeBinding(root, root.findViewById(R.id.bottom_nav))
    }
}
