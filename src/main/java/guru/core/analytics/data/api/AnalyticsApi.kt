/*
 * Retrofit interface that POSTs a request body to the relative path event, with the result as a
 * Single; Creator builds it from a supplied Retrofit.
 */
package guru.core.analytics.data.api

import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

interface AnalyticsApi {
    @POST("event")
    fun uploadEvent(@Body body: RequestBody): Single<Unit>

    object Creator {
        fun newInstance(retrofit: Retrofit): AnalyticsApi {
            return retrofit.create(AnalyticsApi::class.java)
        }
    }
}
