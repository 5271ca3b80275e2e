/*
 * Wraps the builder of proto.MetricMessage, named in full, and forwards a TimestampMessage as the
 * unit and a TargetMessage as the span before build.
 */
package proto.dsl

class MetricDsl private constructor(private val builder: proto.MetricMessage.Builder) {

    fun build(): proto.MetricMessage {
        return builder.build()
    }

    fun setUnit(unit: TimestampMessage) {
        builder.setUnit(unit)
    }

    fun setSpan(span: TargetMessage) {
        builder.setSpan(span)
    }

    companion object {
        fun create(builder: proto.MetricMessage.Builder): MetricDsl {
            return MetricDsl(builder)
        }
    }
}
