package guru.core.analytics.data.api.dns

import androidx.annotation.IntDef

/**
 * Resolver used for uploads: DEFAULT is CustomDns (system, Google DNS over HTTPS, upload IPs and
 * cached addresses), COMPOSITE is CompositeDns, GOOGLE is GoogleDns.
 */
@IntDef(DnsMode.DEFAULT, DnsMode.COMPOSITE, DnsMode.GOOGLE)
@Retention(AnnotationRetention.SOURCE)
annotation class DnsMode {
    companion object {
        const val DEFAULT = 0
        const val COMPOSITE = 1
        const val GOOGLE = 2
    }
}
