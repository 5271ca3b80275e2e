package com.moloco.sdk

/**
 * Response of the SDK init call; handed to MolocoInternal when the SDK is created.
 */
public class InitResponse
