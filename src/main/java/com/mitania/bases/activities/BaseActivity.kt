/*
 * Base activity that sets the layout, builds the view binding by reflection and gives subclasses a
 * Koin view model that is resolved lazily. onCreate runs in a fixed order: setContentView, then
 * the binding, then onCreateInit.
 */
package com.mitania.bases.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.getLazyViewModelForClass

abstract class BaseActivity<VM : ViewModel, B : Any>(private val vmClass: KClass<VM>) : AppCompatActivity() {

    lateinit var binding: B
    /**
     * Koin resolves the view model on first access, with this activity as its owner, so it
     * survives configuration changes and is not built if never read.
     */
    val viewmodel: VM by lazy {
        getLazyViewModelForClass(clazz = vmClass, owner = this, scope = getKoinScope()).value
    }

    abstract fun getLayoutId(): Int

    abstract fun onCreateInit(savedInstance: Bundle?)

    /**
     * Returns null unless a subclass overrides it.
     */
    open fun getCurrentVisibleFragmentInNavGraph(): Fragment? = null

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // The subclass must extend BaseActivity directly with concrete type arguments. For a class
        // declared as BaseActivity<SplashViewModel, ActivitySplashBinding>, index 1 yields
        // ActivitySplashBinding.
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<B>
        // Calls the binding's static bind(View) with a null receiver. The root of the inflated
        // layout is the first child of android.R.id.content, which is why setContentView has to
        // run first.
        binding = bindingClass.getMethod("bind", View::class.java)
            .invoke(null, findViewById<ViewGroup>(android.R.id.content).getChildAt(0)) as B
        // Runs last so that subclasses can use binding in onCreateInit.
        onCreateInit(savedInstanceState)
    }

    fun enableFullScreenMode() {
        WindowCompat.getInsetsController(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
    }
}
