/*
 * Checks that pathForResolution turns a scheme link, an absolute path or a bare path into a path
 * with a leading slash, and returns null for anything else.
 */
package com.garrimex.mobile.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DeepLinkParserTest {
    @Test
    fun acceptsGrowthAndSupportPathsOnly() {
        assertEquals("/chat/thread_1", DeepLinkParser.pathForResolution("garrimex://chat/thread_1"))
        assertEquals("/support/cases/new", DeepLinkParser.pathForResolution("/support/cases/new"))
        assertEquals("/platform-rates", DeepLinkParser.pathForResolution("platform-rates"))
        // Rejected here: an empty host, a query, a dot segment, a releases path, and a chat path
        // with an extra segment.
        assertNull(DeepLinkParser.pathForResolution("garrimex:///chat"))
        assertNull(DeepLinkParser.pathForResolution("garrimex://chat/a?b=1"))
        assertNull(DeepLinkParser.pathForResolution("garrimex://support/../cases"))
        assertNull(DeepLinkParser.pathForResolution("garrimex://releases/r1"))
        assertNull(DeepLinkParser.pathForResolution("garrimex://chat/a/b"))
    }
}
