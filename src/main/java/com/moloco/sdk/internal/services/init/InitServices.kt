package com.moloco.sdk.internal.services.init

import com.moloco.sdk.init.Region
import com.moloco.sdk.internal.Outcome
import com.moloco.sdk.internal.services.AppInfoService
import com.moloco.sdk.internal.services.DeviceInfoService
import com.moloco.sdk.internal.services.usertracker.UserTrackerService
import okhttp3.OkHttpClient

/**
 * Reports the outcome of the SDK init.
 */
public interface InitTracker {
    /**
     * The failure side of Outcome is an Int. region is reported whether the init succeeded or
     * failed.
     */
    public fun reportInitStatus(initStatus: Outcome<common.InitData, Int>, region: Region)
}

/**
 * Fetches the SDK init data.
 */
internal interface InitData

/**
 * The fetch needs the device, app and user-tracking data, the SDK version, the endpoint, a timeout
 * in milliseconds and the HTTP client.
 */
internal class InitService(
    deviceInfoService: DeviceInfoService,
    appInfoService: AppInfoService,
    userTrackerService: UserTrackerService,
    sdkVersion: String,
    endpoint: String,
    timeoutMillis: Long,
    httpClient: OkHttpClient,
) : InitData

/**
 * Runs the SDK init once.
 */
internal interface InitServiceSingleApi

/**
 * It takes no constructor arguments.
 */
internal class InitServiceSingle : InitServiceSingleApi

/**
 * Tracks the user for the ads shown.
 */
public class UserTracker
