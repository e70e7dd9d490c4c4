package com.garrimex.mobile.android

import java.net.HttpURLConnection
import java.net.URL

/** Opens the connection an upload is written to; replaceable so the transport can be swapped. */
fun interface HttpURLConnectionFactory {
    fun open(url: URL): HttpURLConnection
}
