/*
 * Assembles the header part of a PayloadMessage by forwarding nested messages, such as device,
 * network and platform, into the header builder, and can read the request back before build.
 */
package proto.dsl

class DiagnosticDsl private constructor(private val builder: PayloadMessage.HeaderMessage.Builder) {

    fun build(): PayloadMessage.HeaderMessage {
        return builder.build()
    }

    fun setMeta(meta: RecordMessage) {
        builder.setMeta(meta)
    }

    fun setDevice(device: DeviceMessage) {
        builder.setDevice(device)
    }

    fun setApp(app: AppMessage) {
        builder.setApp(app)
    }

    fun setRequest(request: DiagnosticRequestMessage) {
        builder.setRequest(request)
    }

    fun setSession(session: MetricMessage) {
        builder.setSession(session)
    }

    fun setNetwork(network: NetworkMessage) {
        builder.setNetwork(network)
    }

    fun setPlatform(platform: PlatformMessage) {
        builder.setPlatform(platform)
    }

    fun setExtras(extras: ExtrasMessage) {
        builder.setExtras(extras)
    }

    /**
     * Reads the request field from the builder, so it returns what setRequest last stored, or the
     * field's default instance if nothing was set.
     */
    fun getDiagnosticEventRequest(): DiagnosticRequestMessage {
        return builder.getRequest()
    }

    companion object {
        fun create(builder: PayloadMessage.HeaderMessage.Builder): DiagnosticDsl {
            return DiagnosticDsl(builder)
        }
    }
}
