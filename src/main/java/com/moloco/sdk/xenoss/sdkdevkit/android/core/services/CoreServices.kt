package com.moloco.sdk.xenoss.sdkdevkit.android.core.services

/**
 * Builds the user events the ad renderer reports.
 */
public class CustomUserEventBuilderService

/**
 * The SDK backend's API.
 */
internal class SdkBackendApi

/**
 * Core services of the SDK.
 */
public class CoreService
