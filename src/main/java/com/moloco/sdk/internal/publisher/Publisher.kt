package com.moloco.sdk.internal.publisher

/**
 * The publisher app the SDK runs in.
 */
internal interface Publisher

internal class PublisherImpl : Publisher
