// Stand-in for RxPermissions (not served): asks through the activity result API, emits whether all were granted.
package com.tbruyelle.rxpermissions3

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

class RxPermissions(activity: FragmentActivity) {
    private val result = PublishSubject.create<Boolean>()
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        result.onNext(it.values.all { granted -> granted })
    }

    fun request(vararg permissions: String): Observable<Boolean> =
        result.take(1).doOnSubscribe { launcher.launch(arrayOf(*permissions)) }
}
