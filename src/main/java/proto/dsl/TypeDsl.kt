/*
 * Wraps a TypeBuilderMessage builder to set its name, kind and format, and exposes the stored kind
 * again through getType.
 */
package proto.dsl

class TypeDsl private constructor(private val builder: TypeBuilderMessage.Builder) {

    /**
     * Builds from the current fields; the builder stays held, so later setters affect only later
     * builds.
     */
    fun build(): TypeBuilderMessage {
        return builder.build()
    }

    fun setName(name: String) {
        builder.setName(name)
    }

    fun setKind(kind: TypeMessage) {
        builder.setKind(kind)
    }

    fun setFormat(format: FormatMessage) {
        builder.setFormat(format)
    }

    /**
     * Reads the builder's kind field, the TypeMessage that setKind stores.
     */
    fun getType(): TypeMessage {
        return builder.getKind()
    }

    companion object {
        fun create(builder: TypeBuilderMessage.Builder): TypeDsl {
            return TypeDsl(builder)
        }
    }
}
