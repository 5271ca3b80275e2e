/*
 * Retrofit binding for GET resolve?name=<host>, decoded into IpResponse. Creator attaches it to a
 * Retrofit instance whose base URL supplies the server.
 */
package guru.core.analytics.data.api.dns

import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Google 公共 DNS 的 HTTP 解析接口
 */
internal interface GoogleDnsApi {
    @GET("resolve")
    suspend fun ip(@Query("name") name: String): IpResponse

    object Creator {
        fun newInstance(retrofit: Retrofit): GoogleDnsApi = retrofit.create(GoogleDnsApi::class.java)
    }
}
