/*
 * Wraps an EventMessage builder; setDetails and setName write into the caller's builder, and build
 * turns its current fields into a message.
 */
package proto.dsl

class EventDsl private constructor(private val builder: EventMessage.Builder) {

    fun build(): EventMessage {
        return builder.build()
    }

    fun setDetails(details: DetailsMessage) {
        builder.setDetails(details)
    }

    fun setName(name: String) {
        builder.setName(name)
    }

    companion object {
        fun create(builder: EventMessage.Builder): EventDsl {
            return EventDsl(builder)
        }
    }
}
