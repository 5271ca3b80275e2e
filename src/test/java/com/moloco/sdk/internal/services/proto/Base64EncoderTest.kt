/*
 * Checks that Base64Encoder turns a protobuf message into URL-safe Base64 without line breaks,
 * matching the JDK URL encoder with padding, and that decoding and parsing give back an equal
 * message.
 */
package com.moloco.sdk.internal.services.proto

import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import proto.dsl.LabelMessage

@RunWith(RobolectricTestRunner::class)
class Base64EncoderTest {
    @Test
    fun encodesTheMessagesBytes() {
        val message = LabelMessage.newBuilder().setKey("k?").setValue("v>").setLocale("de").build()
        val encoded = Base64Encoder().encode(message, Base64.NO_WRAP or Base64.URL_SAFE)
        assertEquals(java.util.Base64.getUrlEncoder().encodeToString(message.toByteArray()), encoded)
        assertEquals(message, LabelMessage.parseFrom(Base64.decode(encoded, Base64.URL_SAFE)))
    }
}
