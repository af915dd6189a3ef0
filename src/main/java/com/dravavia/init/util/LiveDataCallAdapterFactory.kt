package com.dravavia.init.util

import androidx.lifecycle.LiveData
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lets a Retrofit service return LiveData<T>: the call is made once, when the LiveData is first
 * observed, and its value is the response body, or null when the call failed or was not a success.
 */
class LiveDataCallAdapterFactory private constructor() : CallAdapter.Factory() {

    companion object {
        fun create() = LiveDataCallAdapterFactory()
    }

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != LiveData::class.java || returnType !is ParameterizedType) return null
        return LiveDataCallAdapter<Any>(getParameterUpperBound(0, returnType))
    }

    private class LiveDataCallAdapter<T>(private val type: Type) : CallAdapter<T, LiveData<T>> {

        override fun responseType() = type

        override fun adapt(call: Call<T>): LiveData<T> = object : LiveData<T>() {
            private val started = AtomicBoolean(false)

            override fun onActive() {
                super.onActive()
                if (started.compareAndSet(false, true)) {
                    call.enqueue(object : Callback<T> {
                        override fun onResponse(call: Call<T>, response: Response<T>) {
                            postValue(response.body())
                        }

                        override fun onFailure(call: Call<T>, t: Throwable) {
                            postValue(null)
                        }
                    })
                }
            }
        }
    }
}
