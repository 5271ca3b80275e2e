package proto.dsl

import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

/**
 * Wraps an OptionsMessage builder whose options field is repeated.
 */
class OptionsDsl private constructor(private val builder: OptionsMessage.Builder) {

    fun build(): OptionsMessage {
        return builder.build()
    }

    // Adds the given values to the builder's repeated options field.
    fun DslList<*, *>.addAllOptions(values: Iterable<String>) {
        builder.addAllOptions(values)
    }

    /**
     * Wraps the builder's current options list in a new DslList on each call.
     */
    @OptIn(OnlyForUseByGeneratedProtoCode::class)
    fun getOptions(): DslList<*, *> {
        return DslList<Any, Nothing>(builder.getOptionsList())
    }

    companion object {
        fun create(builder: OptionsMessage.Builder): OptionsDsl {
            return OptionsDsl(builder)
        }
    }

}
