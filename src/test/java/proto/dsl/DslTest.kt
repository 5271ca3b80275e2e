/*
 * Exercises the Dsl wrappers around protobuf builders. Nested messages are built inside-out, with
 * each wrapper's setters filling the builder passed to create(), and the result is serialized and
 * parsed back. Further checks cover that getters return the very instance their setters stored,
 * even where the getter and setter names differ, and that options accumulate across calls.
 */
package proto.dsl

import com.google.protobuf.ByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class DslTest {

    @Test
    fun buildsNestedMessagesThroughTheWrappers() {
        // Inner messages are built first because each outer setter takes a built message: record
        // and network go into header, and header goes into payload.
        val record = RecordDsl.create(RecordMessage.newBuilder()).apply {
            setData(ByteString.copyFromUtf8("data"))
            setKind(KindMessage.getDefaultInstance())
        }.build()
        val session = SessionDsl.create(SessionMessage.newBuilder()).apply {
            setToken("t"); setRegion("eu"); setRetries(3); setEnabled(true)
        }.build()
        val network = ActionDsl.create(NetworkMessage.newBuilder()).apply {
            setId("n1"); setStatus(session); setNonce(ByteString.copyFrom(byteArrayOf(1, 2)))
        }.build()
        val header = DiagnosticDsl.create(PayloadMessage.HeaderMessage.newBuilder()).apply {
            setMeta(record); setNetwork(network)
        }.build()
        val payload = WrapperDsl.PayloadDsl.create(PayloadMessage.newBuilder()).apply { setHeader(header) }.build()

        // The payload goes through bytes and back, so the assertions read parsed wire data rather
        // than builder state, four levels deep for the session region and retries.
        val parsed = PayloadMessage.parseFrom(payload.toByteArray())
        assertEquals("data", parsed.header.meta.data.toStringUtf8())
        assertEquals("eu", parsed.header.network.status.region)
        assertEquals(3, parsed.header.network.status.retries)
        assertEquals(ByteString.copyFrom(byteArrayOf(1, 2)), parsed.header.network.nonce)
    }

    @Test
    fun gettersReadWhatTheirSettersStored() {
        val provider = ProviderMessage.newBuilder().build()
        // assertSame checks identity: the getter must return the stored object itself, and an
        // equal copy would fail.
        val session = SessionDsl.create(SessionMessage.newBuilder()).apply { setProvider(provider) }
        assertSame(provider, session.getProvider())

        val request = DiagnosticRequestMessage.newBuilder().build()
        val diagnostic = DiagnosticDsl.create(PayloadMessage.HeaderMessage.newBuilder()).apply { setRequest(request) }
        // The getter's name differs from the setter's here (setRequest /
        // getDiagnosticEventRequest), and likewise setHeader / getPayload and setKind / getType
        // below.
        assertSame(request, diagnostic.getDiagnosticEventRequest())

        val header = PayloadMessage.HeaderMessage.newBuilder().setApp(AppMessage.getDefaultInstance()).build()
        val wrapper = WrapperDsl.PayloadDsl.create(PayloadMessage.newBuilder()).apply { setHeader(header) }
        assertSame(header, wrapper.getPayload())

        val kind = TypeMessage.newBuilder().build()
        val type = TypeDsl.create(TypeBuilderMessage.newBuilder()).apply { setKind(kind) }
        assertSame(kind, type.getType())
    }

    @Test
    fun optionsAreAddedToTheRepeatedField() {
        val options = OptionsDsl.create(OptionsMessage.newBuilder())
        // Each block calls getOptions() anew, and both calls reach the same repeated field, so "c"
        // is appended after "a" and "b" rather than replacing them.
        with(options) { getOptions().addAllOptions(listOf("a", "b")) }
        with(options) { getOptions().addAllOptions(listOf("c")) }

        assertEquals(listOf("a", "b", "c"), options.getOptions().toList())
        // The built message holds the same three values in the same order as the wrapper, a, b, c.
        assertEquals(listOf("a", "b", "c"), options.build().optionsList)
    }
}
