/*
 * Gzips an event JSON string and uploads it through AnalyticsApi as one POST body. If compression
 * yields null, no upload is attempted and the returned Single fails with IllegalArgumentException
 * instead.
 */
package guru.core.analytics.data.api

import guru.core.analytics.utils.GZipUtils
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class DefaultGuruRepository constructor(override var analyticsApi: AnalyticsApi) :
    GuruRepository {

    override fun uploadEvents(json: String): Single<Unit> {

        val compress = GZipUtils.compress(json)
            ?: return Single.error(IllegalArgumentException("param json is null or gzip fail"))

        val requestBody = compress.toRequestBody("application/json".toMediaTypeOrNull())

        return analyticsApi.uploadEvent(requestBody)
    }


}
