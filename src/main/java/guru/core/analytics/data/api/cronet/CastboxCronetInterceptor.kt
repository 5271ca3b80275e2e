/*
 * Sends each OkHttp request through the Cronet interceptor that CronetHelper built, or straight
 * down the chain when none is set; a Cronet failure is reported through EventHandler before it is
 * rethrown.
 */
package guru.core.analytics.data.api.cronet

import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import okhttp3.Interceptor
import okhttp3.Response

internal class CastboxCronetInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        return if (CronetHelper.cronetInterceptor != null) {
            try {
                CronetHelper.cronetInterceptor!!.intercept(chain)
            } catch (e: Exception) {
                // The error is rethrown unchanged after reporting, so the caller still sees it;
                // nothing retries the request through chain.proceed.
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_CRONET_INTERCEPTOR, e.message)
                throw e
            }
        } else {
            chain.proceed(originalRequest)
        }
    }
}
