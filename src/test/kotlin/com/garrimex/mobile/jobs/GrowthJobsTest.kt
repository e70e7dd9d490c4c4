package com.garrimex.mobile.jobs

import org.junit.Test

class Job32PromotionTest : JobTest() {
    @Test
    fun musicLinkLibraryAndDetail() = app { app ->
        app.home()
        app.open("garrimex://promotion")
        app.waitForText("Yangon Blues")
        app.click("Golden Hour", exact = true)
        app.waitFor("the music link detail") { app.requests().any { it.matches(Regex("GET $api/promotion/[^ /]+ -> 200")) } }
    }
}

class Job33MessagesTest : JobTest() {
    @Test
    fun replyWithAnAttachment() = app { app ->
        app.home()
        app.open("garrimex://chat")
        app.waitForText("Blue Pagoda cover artwork")
        app.click("Blue Pagoda cover artwork", exact = true)
        app.waitFor("the thread's messages") { app.requests().any { it.matches(Regex("GET $api/chat/[^ ]+/messages -> 200")) } }
        app.type(0, "Here is the revised cover.")
        app.click("Attach image or file", exact = true)
        app.pickFile("cover-v2.png", "image/png", png())
        app.waitForText("cover-v2.png")
        app.click("Send reply", exact = true)
        app.waitForRequest("POST $api/chat/cht_Distrib0001/replies -> 201")
        // The backend kept the file with the reply: the thread shows the new attachment's preview.
        val preview = Regex("GET $api/chat/cht_Distrib0001/attachments/att_(?!CoverNote001)[^/]+/preview -> 200")
        app.waitFor("the reply's attachment") { app.requests().any { it.matches(preview) } }
    }
}

class Job34SupportCaseTest : JobTest() {
    @Test
    fun replyToACase() = app { app ->
        app.home()
        app.open("garrimex://support/cases/sup_Case000001")
        app.waitForText("Send reply")
        app.type(0, "Thank you, it shows right now.")
        app.click("Send reply", exact = true)
        app.waitForRequest("POST $api/support/cases/sup_Case000001/replies -> 2")
    }
}

class Job35PlatformsTest : JobTest() {
    @Test
    fun connectedPlatformHealthAndRates() = app { app ->
        app.home()
        app.open("garrimex://connected-platforms")
        app.waitForText("Repair")
        app.open("garrimex://platform-rates")
        app.waitForText("4.2–9.45 MMK per_stream")
    }
}
