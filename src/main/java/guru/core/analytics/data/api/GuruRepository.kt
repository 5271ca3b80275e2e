/*
 * Contract for uploading event JSON through a replaceable AnalyticsApi.
 */
package guru.core.analytics.data.api

import io.reactivex.Single

interface GuruRepository {

    var analyticsApi: AnalyticsApi

    fun uploadEvents(json: String): Single<Unit>
}
