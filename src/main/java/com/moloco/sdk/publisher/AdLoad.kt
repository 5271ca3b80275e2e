package com.moloco.sdk.publisher

/**
 * Loading of an ad from a bid response.
 */
public interface AdLoad {
    /**
     * Tells how a load ended: success, or failure with a message.
     */
    public interface Listener {
        public fun onAdLoadSuccess()

        public fun onAdLoadFailed(errorMessage: String)
    }
}
