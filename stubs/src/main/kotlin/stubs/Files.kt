package stubs

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Placeholder media: one solid shape per name (artwork, photos, logos), and small PDFs. */
object Media {
    fun colorFor(name: String): Color {
        val h = (name.hashCode() and 0x7fffffff) % 360
        return Color.getHSBColor(h / 360f, 0.55f, 0.85f)
    }

    fun png(name: String, width: Int, height: Int): ByteArray {
        val img = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = colorFor(name)
        g.fillRect(0, 0, width, height)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /** A PNG thumbnail of at most [max] x [max] pixels of an image, or null if it can't be read. */
    fun thumbnail(bytes: ByteArray, max: Int): ByteArray? = runCatching {
        val src = ImageIO.read(bytes.inputStream()) ?: return null
        val scale = minOf(max.toDouble() / src.width, max.toDouble() / src.height, 1.0)
        val w = (src.width * scale).toInt().coerceAtLeast(1)
        val h = (src.height * scale).toInt().coerceAtLeast(1)
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = out.createGraphics()
        g.drawImage(src.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null)
        g.dispose()
        ByteArrayOutputStream().also { ImageIO.write(out, "png", it) }.toByteArray()
    }.getOrNull()

    /** A one-page PDF showing [lines] of text. */
    fun pdf(vararg lines: String): ByteArray {
        val text = lines.flatMap { it.split('\n') }.take(60).mapIndexed { i, line ->
            val safe = line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").filter { it.code in 32..126 }
            "BT /F1 10 Tf 40 ${800 - i * 13} Td ($safe) Tj ET"
        }.joinToString("\n")
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${text.length} >>\nstream\n$text\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        )
        val sb = StringBuilder("%PDF-1.4\n")
        val offsets = mutableListOf<Int>()
        objects.forEachIndexed { i, o -> offsets += sb.length; sb.append("${i + 1} 0 obj\n$o\nendobj\n") }
        val xref = sb.length
        sb.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
        sb.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }
}

private fun fileResp(file: StoredFile, attachment: Boolean) = Resp(200, file.bytes, file.contentType, buildMap {
    put("Content-Disposition", "${if (attachment) "attachment" else "inline"}; filename=\"${file.name.replace("\"", "")}\"")
})

private fun html(title: String, body: String) = Resp(
    200,
    "<!doctype html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>${
        body.split("\n\n").joinToString("") { "<p>${it.replace("&", "&amp;").replace("<", "&lt;")}</p>" }
    }</body></html>".toByteArray(),
    "text/html; charset=utf-8",
)

/** Routes outside the API: media, downloads handed out by grants, uploads by PUT, help pages. */
fun registerFileRoutes(r: Router, state: State) {
    r.get("/media/{name}") { req ->
        val name = req.p("name").removeSuffix(".png")
        val exp = req.q("expires")?.toLongOrNull()
        if (exp != null && exp < Clock.now().epochSecond) forbidden("This link has expired.")
        val size = req.q("size")?.toIntOrNull()?.coerceIn(16, 2000) ?: 600
        Resp(200, Media.png(name, size, size), "image/png")
    }

    fun download(req: Req): Resp {
        val (file, expires) = state.downloads[req.p("token")] ?: notFound()
        if (!Clock.now().isBefore(expires)) forbidden("This download link has expired.")
        return fileResp(file, attachment = !file.contentType.startsWith("image/"))
    }
    r.get("/files/{token}/{name}") { req -> download(req) }
    r.get("/support-attachments/{token}") { req -> download(req) }
    r.get("/downloads/{kind}/{grant}/{token}") { req -> download(req) }

    r.put("/uploads/{token}") { req -> receiveUpload(state, req) }

    r.get("/help/{id}") { req ->
        val faq = (state.section("support").o("en")?.objs("faq").orEmpty() + state.section("support").o("my")?.objs("faq").orEmpty())
            .firstOrNull { it.str("id") == req.p("id") } ?: notFound()
        html(faq.s("question"), faq.s("answer"))
    }
    r.get("/legal/{kind}") { req ->
        if (req.p("kind") == "terms") html(state.terms.s("heading"), state.terms.s("legal_body"))
        else state.section("legal").o(req.p("kind"))?.let { html(it.s("title"), it.s("body")) } ?: notFound()
    }
}

/** Test controls (not part of the app's API): move the clock, end access tokens early. */
fun registerControlRoutes(r: Router, state: State) {
    r.post("/__stub/expire-access-tokens") { req ->
        val now = Clock.now()
        state.sessions.forEach { if (it.accessExpiry.isAfter(now)) it.accessExpiry = now }
        req.raw(obj("expired" to state.sessions.size))
    }
    r.post("/__stub/clock") { req ->
        val body = req.json()
        Clock.offsetSeconds = body.long("offset_seconds") ?: invalid("offset_seconds", "is required")
        req.raw(obj("now" to ts(Clock.now())))
    }
    r.get("/__stub/health") { req -> req.raw(obj("ok" to true, "now" to ts(Clock.now()))) }
}
