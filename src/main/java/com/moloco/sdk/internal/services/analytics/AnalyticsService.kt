/*
 * Declares the analytics service contract and an implementation that takes a persistent transport,
 * a user event builder and the backend API through its constructor.
 */
package com.moloco.sdk.internal.services.analytics

import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.SdkBackendApi
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport

/**
 * Sends the SDK's analytics events.
 */
internal interface AnalyticsService

internal class AnalyticsServiceImpl(
    persistentTransport: PersistentTransport,
    customUserEventBuilderService: CustomUserEventBuilderService,
    sdkBackendApi: SdkBackendApi,
) : AnalyticsService
