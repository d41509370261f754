/*
 * Stand-in for Google Play services' tasks (see StandInPreferences): a task computes its result
 * when it is awaited.
 */
package com.google.android.gms.tasks

class Task<TResult> internal constructor(internal val compute: () -> TResult)

object Tasks {
    @JvmStatic
    fun <TResult> await(task: Task<TResult>): TResult = task.compute()
}
