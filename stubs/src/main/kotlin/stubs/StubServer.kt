/*
 * GarriMex stub backend: a working replacement for the app's HTTP backend under /api/mobile/v1,
 * for running and testing the app on this machine (the real backend can't be had).
 *
 * It serves the endpoints the app's callers use (core/network, core/model, the feature JSON
 * codecs), with the envelopes, metas, id prefixes, timestamps and error bodies their decoders
 * check, and does the work on its own in-memory state, loaded at start from one data file
 * (stubs/data.json by default). Plain HTTP and HTTPS (self-signed certificate for 127.0.0.1 and
 * localhost, created at start) on loopback.
 *
 * Start (from the repository root):
 *   mvn -q -f stubs/pom.xml compile exec:java -Dexec.args="--port 443"
 * Port 443 (needs root) gives https://127.0.0.1 with no explicit port, which the app's checks on
 * handed-out URLs (downloads, attachments) require; without arguments it serves https on 8443.
 * Test controls outside the API: POST /__stub/expire-access-tokens, POST /__stub/clock
 * {"offset_seconds": N}, GET /__stub/health.
 * Options (argument, or environment variable):
 *   --port / STUB_PORT                 HTTPS port (default 8443; 443 gives URLs without a port)
 *   --http-port / STUB_HTTP_PORT       plain HTTP port (default 8080; 0 = off)
 *   --host / STUB_HOST                 bind address (default 127.0.0.1)
 *   --data / STUB_DATA                 data file (default stubs/data.json)
 *   --public-origin / STUB_PUBLIC_ORIGIN  origin used in upload/download URLs it hands out
 *                                      (default: the origin the request came in on)
 *   --cert-dir / STUB_CERT_DIR         where the certificate files go (default stubs/run)
 *   --access-ttl / STUB_ACCESS_TTL     access token lifetime, seconds (default 900)
 *   --refresh-ttl / STUB_REFRESH_TTL   refresh token lifetime, seconds (default 2592000)
 *   --absolute-ttl / STUB_ABSOLUTE_TTL session absolute lifetime, seconds (default 7776000)
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class Config(args: Array<String>) {
    private val argMap: Map<String, String> = args.toList().chunked(2).filter { it.size == 2 }
        .associate { (k, v) -> k.removePrefix("--") to v }

    private fun opt(name: String, env: String, default: String?): String? =
        argMap[name] ?: System.getenv(env)?.takeIf { it.isNotBlank() } ?: default

    val baseDir: File = File(System.getProperty("stubs.dir") ?: "stubs").let { if (it.isDirectory) it else File(".") }
    val host: String = opt("host", "STUB_HOST", "127.0.0.1")!!
    val httpsPort: Int = opt("port", "STUB_PORT", "8443")!!.toInt()
    val httpPort: Int = opt("http-port", "STUB_HTTP_PORT", "8080")!!.toInt()
    val dataFile: File = File(opt("data", "STUB_DATA", File(baseDir, "data.json").path)!!)
    val publicOrigin: String? = opt("public-origin", "STUB_PUBLIC_ORIGIN", null)?.trimEnd('/')
    val certDir: File = File(opt("cert-dir", "STUB_CERT_DIR", File(baseDir, "run").path)!!)
    val accessTtl: Long = opt("access-ttl", "STUB_ACCESS_TTL", "900")!!.toLong()
    val refreshTtl: Long = opt("refresh-ttl", "STUB_REFRESH_TTL", "2592000")!!.toLong()
    val absoluteTtl: Long = opt("absolute-ttl", "STUB_ABSOLUTE_TTL", "7776000")!!.toLong()
}

lateinit var config: Config

fun main(args: Array<String>) {
    config = Config(args)
    val state = State.load(config.dataFile)
    val router = Router()
    registerAuthRoutes(router, state)
    registerAccountRoutes(router, state)
    registerDashboardRoutes(router, state)
    registerCompanionRoutes(router, state)
    registerFinanceRoutes(router, state)
    registerGrowthRoutes(router, state)
    registerIntakeRoutes(router, state)
    registerDistributionRoutes(router, state)
    registerFileRoutes(router, state)
    registerControlRoutes(router, state)

    val executor = Executors.newFixedThreadPool(16)
    val handler = { ex: HttpExchange -> router.handle(ex) }
    if (config.httpPort > 0) {
        val http = HttpServer.create(InetSocketAddress(config.host, config.httpPort), 64)
        http.createContext("/", handler)
        http.executor = executor
        http.start()
        println("stub backend: http://${config.host}:${config.httpPort}/api/mobile/v1")
    }
    if (config.httpsPort > 0) {
        val cert = Certificates.ensure(config.certDir)
        val https = HttpsServer.create(InetSocketAddress(config.host, config.httpsPort), 64)
        https.httpsConfigurator = HttpsConfigurator(cert.sslContext)
        https.createContext("/", handler)
        https.executor = executor
        https.start()
        println("stub backend: https://${config.host}:${config.httpsPort}/api/mobile/v1")
        println("stub backend: certificate ${cert.pem.absolutePath}")
        println("stub backend: truststore ${cert.trustStore.absolutePath} (PKCS12, password ${Certificates.PASSWORD})")
    }
    println("stub backend: data ${config.dataFile.absolutePath}; sign in as ${state.creator.email}")
}

/** The self-signed certificate for 127.0.0.1, localhost and artist.example (the API host that the app names), made with the JDK's keytool. */
object Certificates {
    const val PASSWORD = "changeit"

    class Material(val sslContext: SSLContext, val pem: File, val trustStore: File)

    fun ensure(dir: File): Material {
        dir.mkdirs()
        val keyStore = File(dir, "stub-server.p12")
        val pem = File(dir, "stub-cert.pem")
        val trust = File(dir, "stub-truststore.p12")
        if (!keyStore.isFile || !pem.isFile || !trust.isFile) {
            listOf(keyStore, pem, trust).forEach { it.delete() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").takeIf { it.isFile }?.path ?: "keytool"
            run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost, O=GarriMex stub backend", "-ext", "SAN=ip:127.0.0.1,dns:localhost,dns:artist.example",
                "-keystore", keyStore.path, "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD)
            run(keytool, "-exportcert", "-rfc", "-alias", "stub", "-keystore", keyStore.path,
                "-storepass", PASSWORD, "-file", pem.path)
            run(keytool, "-importcert", "-noprompt", "-alias", "stub-backend", "-file", pem.path,
                "-keystore", trust.path, "-storetype", "PKCS12", "-storepass", PASSWORD)
        }
        val ks = KeyStore.getInstance("PKCS12")
        keyStore.inputStream().use { ks.load(it, PASSWORD.toCharArray()) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(ks, PASSWORD.toCharArray())
        val ctx = SSLContext.getInstance("TLS")
        ctx.init(kmf.keyManagers, null, null)
        return Material(ctx, pem, trust)
    }

    private fun run(vararg command: String) {
        val p = ProcessBuilder(*command).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        check(p.waitFor() == 0) { "keytool failed: $out" }
    }
}

typealias Handler = (Req) -> Resp

class Router {
    private class Route(val method: String, val segments: List<String>, val handler: Handler)
    private val routes = mutableListOf<Route>()
    /** Every request runs under this lock: the state is one in-memory object graph. */
    private val lock = Any()

    fun route(method: String, pattern: String, handler: Handler) {
        routes += Route(method, pattern.trim('/').split('/'), handler)
    }
    fun get(p: String, h: Handler) = route("GET", p, h)
    fun post(p: String, h: Handler) = route("POST", p, h)
    fun put(p: String, h: Handler) = route("PUT", p, h)
    fun patch(p: String, h: Handler) = route("PATCH", p, h)
    fun delete(p: String, h: Handler) = route("DELETE", p, h)

    private fun match(route: Route, segments: List<String>): Map<String, String>? {
        if (route.segments.size != segments.size) return null
        val params = mutableMapOf<String, String>()
        route.segments.zip(segments).forEach { (r, s) ->
            if (r.startsWith("{") && r.endsWith("}")) {
                if (s.isEmpty()) return null
                params[r.substring(1, r.length - 1)] = s
            } else if (r != s) return null
        }
        return params
    }

    fun handle(ex: HttpExchange) {
        var req: Req? = null
        val resp = try {
            val uri = ex.requestURI
            val rawPath = uri.rawPath
            val segments = rawPath.trim('/').split('/').map { java.net.URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
            val body = ex.requestBody.readBytes()
            val scheme = if (ex is com.sun.net.httpserver.HttpsExchange) "https" else "http"
            val hostHeader = ex.requestHeaders.getFirst("Host") ?: "${config.host}:${ex.localAddress.port}"
            val origin = config.publicOrigin ?: "$scheme://$hostHeader"
            val r = Req(ex, ex.requestMethod.uppercase(), "/" + segments.joinToString("/"), decodeQuery(uri.rawQuery), body, origin)
            req = r
            val candidates = routes.mapNotNull { route -> match(route, segments)?.let { route to it } }
            if (candidates.isEmpty()) throw ApiException(404, "not_found", "No such endpoint.")
            val (route, params) = candidates.firstOrNull { it.first.method == r.method }
                ?: throw ApiException(405, "method_not_allowed", "Method not allowed.")
            r.params = params
            synchronized(lock) { route.handler(r) }
        } catch (e: ApiException) {
            errorResp(req, e)
        } catch (e: Exception) {
            e.printStackTrace()
            errorResp(req, ApiException(500, "unexpected_error", "The server hit an unexpected error."))
        }
        try {
            val rid = req?.requestId
            if (rid != null && !resp.headers.containsKey("X-Request-ID")) ex.responseHeaders.add("X-Request-ID", rid)
            resp.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            ex.responseHeaders.add("Content-Type", resp.contentType)
            ex.responseHeaders.add("Cache-Control", "no-store")
            val length = if (resp.body.isEmpty()) -1L else resp.body.size.toLong()
            ex.sendResponseHeaders(resp.status, length)
            if (resp.body.isNotEmpty()) ex.responseBody.use { it.write(resp.body) }
            println("${req?.method ?: ex.requestMethod} ${ex.requestURI.rawPath} -> ${resp.status}")
        } catch (e: Exception) {
            System.err.println("write failed: $e")
        } finally {
            ex.close()
        }
    }
}
