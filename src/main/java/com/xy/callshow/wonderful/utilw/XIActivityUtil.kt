/*
 * A process-wide list of open activities, reached through INSTANCE, that depends on callers to add
 * and remove entries.
 */
package com.xy.callshow.wonderful.utilw

import android.app.Activity

/** The app's open activities (BaseActivity joins on create, leaves on destroy). */
class XIActivityUtil private constructor() {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) { activities.add(activity) }

    fun removeActivity(activity: Activity) { activities.remove(activity) }

    /** Finishes every open activity of class [cls]. */
    fun finishActivity(cls: Class<*>) {
        // Matches the exact class, not subclasses, and takes each match off the list before
        // finishing it.
        activities.filter { it.javaClass == cls }.forEach { activities.remove(it); it.finish() }
    }

    /** Finishes all open activities. */
    fun popAllActivity() {
        // Iterates over a copy, then empties the list, so later removeActivity calls find nothing
        // to remove.
        ArrayList(activities).forEach { it.finish() }
        activities.clear()
    }

    companion object {
        @JvmField
        val INSTANCE = XIActivityUtil()
    }
}
