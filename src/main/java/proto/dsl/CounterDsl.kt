package proto.dsl

import com.google.protobuf.ByteString

/**
 * Thin wrapper that forwards count and payload to a CounterMessage builder; build may be called
 * repeatedly.
 */
class CounterDsl private constructor(private val builder: CounterMessage.Builder) {
    fun build(): CounterMessage {
        return builder.build()
    }

    fun setCount(count: Long) {
        builder.setCount(count)
    }

    /**
     * The payload type is ByteString as declared; the value is handed to the builder unchanged.
     */
    fun setPayload(payload: ByteString) {
        builder.setPayload(payload)
    }

    companion object {
        fun create(builder: CounterMessage.Builder): CounterDsl {
            return CounterDsl(builder)
        }
    }
}
