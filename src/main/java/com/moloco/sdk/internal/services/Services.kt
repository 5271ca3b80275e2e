package com.moloco.sdk.internal.services

/**
 * Information about the host app.
 */
internal class AppInfoService

/**
 * Information about the device.
 */
internal class DeviceInfoService

/**
 * The device's audio state.
 */
public class AudioService

/**
 * Tracks the app lifecycle for the ads shown.
 */
public class AppLifecycleTrackerService

/**
 * Device data sent with the SDK requests.
 */
internal class DeviceMessage

/**
 * SDK-internal state.
 */
internal class InternalService
