/*
 * Answers every hostname with a fixed, replaceable list of dotted IP strings, and falls back to
 * the system resolver when the list is null, empty or yields no valid address.
 */
package guru.core.analytics.data.api.dns

import okhttp3.Dns
import java.net.InetAddress

internal class CandidateDns(
    private var ipAddress: List<String>? = null,
) : Dns {

    fun setIpAddress(ipAddress: List<String>? = null) {
        this.ipAddress = ipAddress
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // Each part becomes a signed byte, so "200" gives -56, which getByAddress reads back as
        // 200. A non-numeric part or a byte count other than 4 or 16 makes this return null, which
        // drops the entry.
        fun convert(any: String): InetAddress? = runCatching {
            InetAddress.getByAddress(any.split(".").map { it.toInt().toByte() }.toByteArray())
        }.getOrNull()

        val iplist = ipAddress?.mapNotNull {
            convert(it)
        }

        if (iplist.isNullOrEmpty()) {
            return Dns.SYSTEM.lookup(hostname)
        } else {
            return iplist
        }

    }
}
