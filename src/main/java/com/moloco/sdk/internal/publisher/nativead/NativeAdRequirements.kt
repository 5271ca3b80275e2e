package com.moloco.sdk.internal.publisher.nativead

import com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements

/**
 * Full asset set with the icon. Assets are keyed by id through associateBy, so two assets with the
 * same id would leave only the last one in the list.
 */
val standardRequirements: NativeAdOrtbRequestRequirements.Requirements by lazy {
    NativeAdOrtbRequestRequirements.Requirements(
        nativeAssets =
        listOf(
            createTitleAsset(),
            createHeadlineAsset(),
            createCtaAsset(),
            createMainImageAsset(),
            createIconAsset(),
            createPriceAsset(),
            createRatingAsset(),
        ).associateBy { it.id },
        eventTrackers = eventTrackers,
    )
}

/**
 * The same as standardRequirements but without the icon asset (id 1). Everything else, including
 * defaults and trackers, is unchanged.
 */
val minimalRequirements: NativeAdOrtbRequestRequirements.Requirements by lazy {
    NativeAdOrtbRequestRequirements.Requirements(
        nativeAssets =
        listOf(
            createTitleAsset(),
            createHeadlineAsset(),
            createCtaAsset(),
            createMainImageAsset(),
            createPriceAsset(),
            createRatingAsset(),
        ).associateBy { it.id },
        eventTrackers = eventTrackers,
    )
}

/**
 * Standard set with a required video asset (id 3) in place of the icon.
 */
val videoRequirements: NativeAdOrtbRequestRequirements.Requirements by lazy {
    NativeAdOrtbRequestRequirements.Requirements(
        nativeAssets =
        listOf(
            createTitleAsset(),
            createHeadlineAsset(),
            createCtaAsset(),
            createMainImageAsset(),
            createVideoAsset(),
            createPriceAsset(),
            createRatingAsset(),
        ).associateBy { it.id },
        eventTrackers = eventTrackers,
    )
}

/**
 * One tracker (event 1, method 1), created lazily and shared by all three requirement sets.
 */
private val eventTrackers: List<NativeAdOrtbRequestRequirements.Requirements.EventTracker> by lazy {
    listOf(
        NativeAdOrtbRequestRequirements.Requirements.EventTracker(
            event = 1,
            methods = listOf(1),
        ),
    )
}

/**
 * Creates and returns an Asset Data instance representing a price asset.
 *
 * @param required True if the asset needs to be displayed. False otherwise.
 * @return An instance of [NativeAdOrtbRequestRequirements.Requirements.Asset.Data].
 */
internal fun createPriceAsset(required: Boolean = false): NativeAdOrtbRequestRequirements.Requirements.Asset.Data =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Data(id = 6, required = required, type = 2, len = 150)

/**
 * Creates and returns an Asset Data instance representing a rating asset.
 *
 * @param required True if the asset needs to be displayed. False otherwise.
 * @return An instance of [NativeAdOrtbRequestRequirements.Requirements.Asset.Data].
 */
internal fun createRatingAsset(required: Boolean = false): NativeAdOrtbRequestRequirements.Requirements.Asset.Data =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Data(id = 7, required = required, type = 3, len = 5)

/**
 * Creates and returns an Asset Data instance representing a call-to-action text asset.
 *
 * @param required True if the asset needs to be displayed. False otherwise.
 * @return An instance of [NativeAdOrtbRequestRequirements.Requirements.Asset.Data].
 */
internal fun createCtaAsset(required: Boolean = true): NativeAdOrtbRequestRequirements.Requirements.Asset.Data =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Data(id = 8, required = required, type = 12, len = 100)

/**
 * Creates and returns an Asset Data instance representing a headline asset.
 *
 * @param required True if the asset needs to be displayed. False otherwise.
 * @return An instance of [NativeAdOrtbRequestRequirements.Requirements.Asset.Data].
 */
internal fun createHeadlineAsset(required: Boolean = false): NativeAdOrtbRequestRequirements.Requirements.Asset.Data =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Data(id = 5, required = required, type = 1, len = 25)

/**
 * Creates and returns an Asset Image instance representing an icon asset.
 *
 * @param required True if the asset needs to be displayed. False otherwise.
 * @return An instance of [NativeAdOrtbRequestRequirements.Requirements.Asset.Image].
 */
internal fun createIconAsset(required: Boolean = true): NativeAdOrtbRequestRequirements.Requirements.Asset.Image =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Image(id = 1, required = required, assetType = 3)

/**
 * Creates and returns an Asset Image instance representing a main image asset.
 *
 * @param required True if the asset needs to be displayed. False otherwise.
 * @return An instance of [NativeAdOrtbRequestRequirements.Requirements.Asset.Image].
 */
internal fun createMainImageAsset(required: Boolean = true): NativeAdOrtbRequestRequirements.Requirements.Asset.Image =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Image(id = 0, required = required, assetType = 1)

/**
 * Creates and returns an Asset Video instance.
 *
 * @param required True if the asset needs to be displayed. False otherwise.
 * @return An instance of [NativeAdOrtbRequestRequirements.Requirements.Asset.Video].
 */
internal fun createVideoAsset(required: Boolean = true): NativeAdOrtbRequestRequirements.Requirements.Asset.Video =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Video(id = 3, required = required)

/**
 * Creates and returns an Asset Title instance.
 *
 * @param required True if the asset needs to be displayed. False otherwise.
 * @return An instance of [NativeAdOrtbRequestRequirements.Requirements.Asset.Title].
 */
internal fun createTitleAsset(required: Boolean = true): NativeAdOrtbRequestRequirements.Requirements.Asset.Title =
    NativeAdOrtbRequestRequirements.Requirements.Asset.Title(id = 4, required = required, len = 70)
