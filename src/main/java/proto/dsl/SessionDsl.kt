/*
 * Configures a SessionMessage through a wrapper that forwards string, number, flag and nested
 * message values to the caller's builder, and getProvider lets the current provider be read back
 * before build.
 */
package proto.dsl

class SessionDsl private constructor(private val builder: SessionMessage.Builder) {

    fun build(): SessionMessage {
        return builder.build()
    }

    fun setToken(token: String) {
        builder.setToken(token)
    }

    fun setRegion(region: String) {
        builder.setRegion(region)
    }

    fun setProvider(provider: ProviderMessage) {
        builder.setProvider(provider)
    }

    fun setLabel(label: String) {
        builder.setLabel(label)
    }

    fun setConfig(config: ConfigMessage) {
        builder.setConfig(config)
    }

    /**
     * Reads getProvider from the builder, so it reflects whatever setProvider last
     * stored.
     */
    fun getProvider(): ProviderMessage {
        return builder.getProvider()
    }

    /**
     * The retries count is stored as given; no range check happens here, so zero or negative
     * values reach the builder unchanged.
     */
    fun setRetries(retries: Int) {
        builder.setRetries(retries)
    }

    fun setHost(host: String) {
        builder.setHost(host)
    }

    fun setEnabled(enabled: Boolean) {
        builder.setEnabled(enabled)
    }

    companion object {
        fun create(builder: SessionMessage.Builder): SessionDsl {
            return SessionDsl(builder)
        }
    }
}
