/*
 * Wraps a DeviceMessage builder so its first and second byte strings and its mime string can be
 * set through one object before build is called.
 */
package proto.dsl

import com.google.protobuf.ByteString

class BlobDsl private constructor(private val builder: DeviceMessage.Builder) {

    fun build(): DeviceMessage {
        return builder.build()
    }

    fun setFirst(first: ByteString) {
        builder.setFirst(first)
    }

    fun setSecond(second: ByteString) {
        builder.setSecond(second)
    }

    fun setMime(mime: String) {
        builder.setMime(mime)
    }

    companion object {
        fun create(builder: DeviceMessage.Builder): BlobDsl {
            return BlobDsl(builder)
        }
    }
}
