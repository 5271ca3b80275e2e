/*
 * Sets the key, value, locale and scope strings of a LabelMessage through a wrapper around a
 * caller-owned builder; build then produces the message from those fields.
 */
package proto.dsl

class LabelDsl private constructor(private val builder: LabelMessage.Builder) {

    fun build(): LabelMessage {
        return builder.build()
    }

    fun setKey(key: String) {
        builder.setKey(key)
    }

    fun setValue(value: String) {
        builder.setValue(value)
    }

    fun setLocale(locale: String) {
        builder.setLocale(locale)
    }

    fun setScope(scope: String) {
        builder.setScope(scope)
    }

    companion object {
        fun create(builder: LabelMessage.Builder): LabelDsl {
            return LabelDsl(builder)
        }
    }
}
