package launcher

import collector.Collector
import contentserver.ContentServer
import idp.IdentityProvider
import java.io.File
import java.net.BindException

/**
 * The sample content folder, served by the content-server stand-in on 127.0.0.1:8090, the
 * sign-in service stand-in on 127.0.0.1:8091 and the Snowplow collector stand-in on 127.0.0.1:8092,
 * once per run.
 */
object Content {
    private var server: ContentServer? = null
    var collector: Collector? = null

    /** Gives access to an issue, as the publisher would for a subscriber. */
    fun grant(customer: String, catalog: Int) {
        serve()
        server!!.grant(customer, catalog)
    }

    @Synchronized
    fun serve() {
        if (server == null) {
            server = try {
                ContentServer(File("src/test/resources/content"), 8090).also { it.start() }
            } catch (e: BindException) {
                null
            }
            try {
                IdentityProvider("src/test/resources/idp-key.p12", "changeit", 8091).start()
                collector = Collector(8092).also { it.start() }
            } catch (e: BindException) {
                // already served
            }
        }
    }
}
