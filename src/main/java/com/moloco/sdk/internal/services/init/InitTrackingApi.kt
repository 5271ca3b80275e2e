package com.moloco.sdk.internal.services.init

import android.net.Uri
import com.moloco.sdk.init.Region
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.Outcome
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.HttpRequestClient
import common.InitData

/**
 * Handles initialization tracking and reporting to the specified endpoint.
 *
 * @param endpoint The tracking endpoint for init payloads.
 * @param applicationPackageName The package name of the host application.
 * @param httpRequestClient The client with which requests will be executed.
 */
internal class InitTrackingApi(
    private val endpoint: String,
    private val applicationPackageName: String,
    private val httpRequestClient: HttpRequestClient,
) : InitTracker {

    /**
     * Reporting is best-effort: any exception from parsing or sending is logged and swallowed, so
     * init never fails because tracking failed.
     */
    override fun reportInitStatus(
        initStatus: Outcome<InitData, Int>,
        region: Region,
    ) {
        try {
            logInitStatus(initStatus)

            // Regions with no code return early, after logging, so no request is sent for them.
            val regionCode = region.regionToCode() ?: return
            val uri = Uri.parse(endpoint.replace("{{region}}", regionCode))
                .buildUpon()
                .appendQueryParameter("package_name", applicationPackageName)
                .appendQueryParameter("status", if (initStatus is Outcome.Success) "true" else "false")
                .run {
                    // The when is exhaustive over Success and Failure; a failure with a null error
                    // code sends no err_code parameter.
                    when (initStatus) {
                        is Outcome.Success -> this
                        is Outcome.Failure -> if (initStatus.errorCode != null) appendQueryParameter("err_code", initStatus.errorCode.toString()) else this
                    }
                }
                .build()

            httpRequestClient.send(uri.toString())
        } catch (exception: Exception) {
            MolocoLogger.error("InitTrackingApi", "invoke()", exception)
        }
    }

    private fun logInitStatus(initStatus: Outcome<InitData, Int>) {
        when (initStatus) {
            is Outcome.Success -> MolocoLogger.debug("InitTrackingApi", "Reporting InitTracking success")
            is Outcome.Failure -> MolocoLogger.debug("InitTrackingApi", "Reporting InitTracking failure: ${initStatus.errorCode}")
        }
    }

    // Maps the region to the code substituted into the endpoint; regions without a code skip reporting.
    private fun Region.regionToCode(): String? {
        return when (this) {
            Region.US -> "us"
            Region.EU -> "eu"
            // ASIA and INDIA share one endpoint code.
            Region.ASIA, Region.INDIA -> "asia"
            else -> null
        }
    }
}
