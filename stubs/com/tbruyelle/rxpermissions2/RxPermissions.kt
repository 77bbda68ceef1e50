// Stands in for RxPermissions 2: requestEach emits one Permission per name, answered from the
// permission's current granted state; requestEachCombined emits one Permission, granted when all are.
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions private constructor(private val context: () -> Context) {
    constructor(activity: FragmentActivity) : this({ activity })
    constructor(fragment: Fragment) : this({ fragment.requireContext() })

    /**
     * Never shows the system prompt, so a permission not yet granted comes back denied, where the
     * library asks the user first.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> =
        Observable.fromArray(*permissions).map { name ->
            Permission(ContextCompat.checkSelfPermission(context(), name) == PackageManager.PERMISSION_GRANTED)
        }

    fun requestEachCombined(vararg permissions: String): Observable<Permission> = requestEach(*permissions).toList()
        .map { l -> Permission(l.all { it.granted }) }.toObservable()
}
