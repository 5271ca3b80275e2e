package com.moloco.sdk.publisher

/**
 * A native ad that a mediation adapter loads and renders.
 */
public interface NativeAdForMediation
