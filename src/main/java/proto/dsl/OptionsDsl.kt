package proto.dsl

import com.google.protobuf.kotlin.b_2

/**
 * Wraps an OptionsMessage builder whose options field is repeated.
 */
class OptionsDsl private constructor(private val builder: OptionsMessage.Builder) {

    fun build(): OptionsMessage {
        return builder.build()
    }

    // Adds the given values to the builder's repeated options field.
    fun b_2<*, *>.addAllOptions(values: Iterable<*>) {
        builder.addAllOptions(values)
    }

    /**
     * Wraps the builder's current options list in a new b_2 on each call.
     */
    fun getOptions(): b_2<*, *> {
        return b_2<Any, Nothing>(builder.getOptionsList())
    }

    companion object {
        fun create(builder: OptionsMessage.Builder): OptionsDsl {
            return OptionsDsl(builder)
        }
    }

}
