/*
 * Sets up the shared Cronet interceptor that CastboxCronetInterceptor reads. Installing the Cronet
 * provider is asynchronous, so cronetInterceptor stays null until the success listener runs, and
 * requests made before then use plain OkHttp. Success and listener-reported failure both go to the
 * optional callback and to EventHandler.
 */
package guru.core.analytics.data.api.cronet

import android.content.Context
import com.google.android.gms.net.CronetProviderInstaller
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import com.google.net.cronet.okhttptransport.CronetInterceptor
import org.chromium.net.CronetEngine

object CronetHelper {
    var cronetInterceptor: CronetInterceptor? = null
        private set

    fun init(
        context: Context,
        isEnableCronet : Boolean?,
        callback: ((Boolean)->Unit)? = null
    ) {
        // A null flag counts as disabled, the same as false, and the else branch clears any
        // interceptor set by an earlier init.
        if (isEnableCronet==true) {
            try {
                CronetProviderInstaller.installProvider(context)
                    .addOnSuccessListener {
                        // The interceptor is assigned before the callback fires, so a callback
                        // that triggers requests already sees it.
                        CronetEngine.Builder(context).run {
                            cronetInterceptor =
                                CronetInterceptor.newBuilder(this@run.build()).build()
                        }
                        callback?.invoke(true)
                        EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.CRONET_INIT_SUCCESS)
                    }
                    .addOnFailureListener { error ->
                        cronetInterceptor = null
                        callback?.invoke(false)
                        EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.CRONET_INIT_FAIL,error.message)
                    }
            } catch (error: Exception) {
                // This catches only exceptions thrown while installation starts; unlike the
                // failure listener, this path leaves cronetInterceptor as it was.
                callback?.invoke(false)
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.CRONET_INIT_EXCEPTION,error.message)
            }
        } else {
            cronetInterceptor = null
        }
    }
}
