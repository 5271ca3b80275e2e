/*
 * Nests PayloadDsl in an object, reached as WrapperDsl.PayloadDsl, to set a PayloadMessage
 * builder's header and body and read the header back.
 */
package proto.dsl

object WrapperDsl {

    class PayloadDsl private constructor(private val builder: PayloadMessage.Builder) {

        fun build(): PayloadMessage {
            return builder.build()
        }

        /**
         * Returns the header field, not the whole payload, reflecting what setHeader last stored.
         */
        fun getPayload(): PayloadMessage.HeaderMessage {
            return builder.getHeader()
        }

        fun setHeader(header: PayloadMessage.HeaderMessage) {
            builder.setHeader(header)
        }

        fun setBody(body: PayloadMessage.BodyMessage) {
            builder.setBody(body)
        }

        companion object {
            fun create(builder: PayloadMessage.Builder): PayloadDsl {
                return PayloadDsl(builder)
            }
        }
    }
}
