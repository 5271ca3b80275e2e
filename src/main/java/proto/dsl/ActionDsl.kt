/*
 * Wraps a NetworkMessage builder supplied by the caller and forwards each setter straight to it.
 * Callers get an instance only through create, set fields in any order, then call build.
 */
package proto.dsl

import com.google.protobuf.ByteString

class ActionDsl private constructor(private val builder: NetworkMessage.Builder) {

    /**
     * Builds from the fields set so far; setters called afterwards still change the shared builder
     * and affect only later builds.
     */
    fun build(): NetworkMessage {
        return builder.build()
    }

    fun setId(id: String) {
        builder.setId(id)
    }

    fun setInput(input: ByteString) {
        builder.setInput(input)
    }

    fun setOutput(output: ByteString) {
        builder.setOutput(output)
    }

    fun setStatus(status: SessionMessage) {
        builder.setStatus(status)
    }

    fun setOptions(options: LabelMessage) {
        builder.setOptions(options)
    }

    fun setTag(tag: String) {
        builder.setTag(tag)
    }

    fun setActive(active: Boolean) {
        builder.setActive(active)
    }

    fun setLabel(label: String) {
        builder.setLabel(label)
    }

    fun setSignature(signature: ByteString) {
        builder.setSignature(signature)
    }

    fun setNonce(nonce: ByteString) {
        builder.setNonce(nonce)
    }

    companion object {
        fun create(builder: NetworkMessage.Builder): ActionDsl {
            return ActionDsl(builder)
        }
    }
}
