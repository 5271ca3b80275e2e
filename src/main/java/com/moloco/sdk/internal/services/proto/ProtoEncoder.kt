package com.moloco.sdk.internal.services.proto

import com.moloco.sdk.ProtoMessage

/**
 * Encodes a protobuf message into a string.
 */
internal interface ProtoEncoder {
    /**
     * Callers pass flags along with the message. The result is text, not raw bytes.
     */
    fun encode(input: ProtoMessage, flags: Int): String
}
