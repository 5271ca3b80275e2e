/*
 * Forwards head and tail byte strings to a ChunkMessage builder held by reference, then turns that
 * builder into a message on build.
 */
package proto.dsl

import com.google.protobuf.ByteString

class ChunkDsl private constructor(private val builder: ChunkMessage.Builder) {

    fun build(): ChunkMessage {
        return builder.build()
    }

    fun setHead(head: ByteString) {
        builder.setHead(head)
    }

    fun setTail(tail: ByteString) {
        builder.setTail(tail)
    }

    companion object {
        fun create(builder: ChunkMessage.Builder): ChunkDsl {
            return ChunkDsl(builder)
        }
    }
}
