package com.moloco.sdk.internal

import com.moloco.sdk.InitResponse

/**
 * The initialized SDK, built for one init response.
 */
public class MolocoInternal(initResponse: InitResponse)
