/*
 * Gives PlatformMessage construction a thin wrapper: create binds an existing builder, each setter
 * writes one field into it with no checks or conversion, and build produces the message.
 */
package proto.dsl

import com.google.protobuf.ByteString

/**
 * The constructor is private, so create is the only entry point; the builder is held by reference,
 * so the caller's builder sees every change.
 */
class BatchDsl private constructor(private val builder: PlatformMessage.Builder) {

    fun build(): PlatformMessage {
        return builder.build()
    }

    fun setHeader(header: ByteString) {
        builder.setHeader(header)
    }

    fun setKind(kind: KindMessage) {
        builder.setKind(kind)
    }

    fun setTimestamp(timestamp: TimestampMessage) {
        builder.setTimestamp(timestamp)
    }

    fun setBytes(bytes: ByteString) {
        builder.setBytes(bytes)
    }

    fun setItem(item: ItemMessage) {
        builder.setItem(item)
    }

    fun setDigest(digest: ByteString) {
        builder.setDigest(digest)
    }

    fun setSource(source: SourceMessage) {
        builder.setSource(source)
    }

    fun setTitle(title: String) {
        builder.setTitle(title)
    }

    fun setTarget(target: TargetMessage) {
        builder.setTarget(target)
    }

    fun setExtra(extra: ByteString) {
        builder.setExtra(extra)
    }

    companion object {
        fun create(builder: PlatformMessage.Builder): BatchDsl {
            return BatchDsl(builder)
        }
    }
}
