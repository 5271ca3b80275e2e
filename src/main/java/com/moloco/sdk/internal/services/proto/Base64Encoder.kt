package com.moloco.sdk.internal.services.proto

import android.util.Base64
import com.moloco.sdk.ProtoMessage

/**
 * Encodes the [ProtoMessage] into a Base64 encoded string.
 */
internal class Base64Encoder : ProtoEncoder {
    /**
     * The flags are passed straight to android.util.Base64, so the caller picks padding, wrapping
     * and URL-safe output.
     */
    override fun encode(input: ProtoMessage, flags: Int): String {
        return Base64.encodeToString(input.toByteArray(), flags)
    }
}
