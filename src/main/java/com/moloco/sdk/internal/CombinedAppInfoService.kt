package com.moloco.sdk.internal

import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope

/**
 * App and device information combined for the SDK requests.
 */
internal interface CombinedAppInfoService

internal class CombinedAppInfoServiceImpl : CombinedAppInfoService

/**
 * Package name of the host application.
 */
internal fun Scope.applicationPackageName(): String = androidContext().packageName
