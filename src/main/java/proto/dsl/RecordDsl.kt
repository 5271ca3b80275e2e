/*
 * Fills a RecordMessage through a wrapper around its builder, passing data and bytes as ByteString
 * and the kind, timestamp, source and target as nested messages.
 */
package proto.dsl

class RecordDsl private constructor(private val builder: RecordMessage.Builder) {

    fun build(): RecordMessage {
        return builder.build()
    }

    /**
     * ByteString is written fully qualified here because this file has no import for it.
     */
    fun setData(data: com.google.protobuf.ByteString) {
        builder.setData(data)
    }

    fun setKind(kind: KindMessage) {
        builder.setKind(kind)
    }

    fun setTimestamp(timestamp: TimestampMessage) {
        builder.setTimestamp(timestamp)
    }

    fun setBytes(bytes: com.google.protobuf.ByteString) {
        builder.setBytes(bytes)
    }

    fun setSource(source: SourceMessage) {
        builder.setSource(source)
    }

    fun setTarget(target: TargetMessage) {
        builder.setTarget(target)
    }

    companion object {
        fun create(builder: RecordMessage.Builder): RecordDsl {
            return RecordDsl(builder)
        }
    }
}
