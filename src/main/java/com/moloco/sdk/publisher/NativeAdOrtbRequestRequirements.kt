/*
 * Describes what a native ad asks for in its OpenRTB request: assets keyed by id, and event
 * trackers with their tracking methods.
 */
package com.moloco.sdk.publisher

/**
 * What the OpenRTB native request of an ad asks for.
 */
public interface NativeAdOrtbRequestRequirements {
    public class Requirements(
        public val nativeAssets: Map<Int, Asset>,
        public val eventTrackers: List<EventTracker>,
    ) {
        /**
         * Sealed, so a when over an asset covers exactly the four subclasses below. required tells
         * whether the ad must supply that asset.
         */
        public sealed class Asset(public val id: Int, public val required: Boolean) {
            public class Title(id: Int, required: Boolean, public val len: Int) : Asset(id, required)

            public class Image(id: Int, required: Boolean, public val assetType: Int) : Asset(id, required)

            public class Video(id: Int, required: Boolean) : Asset(id, required)

            public class Data(id: Int, required: Boolean, public val type: Int, public val len: Int) : Asset(id, required)
        }

        public class EventTracker(public val event: Int, public val methods: List<Int>)
    }
}
