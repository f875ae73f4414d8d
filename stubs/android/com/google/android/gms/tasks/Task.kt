// Stand-in for Google Play services' Task: a result that is already there, handed to each success
// listener later on the main thread, never inside addOnSuccessListener.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<TResult>(private val result: TResult?) {
    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): Task<TResult> {
        Handler(Looper.getMainLooper()).post { listener.onSuccess(result) }
        return this
    }
}
