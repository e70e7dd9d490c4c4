package com.garrimex.mobile.jobs

import android.content.Intent
import com.garrimex.mobile.android.MainActivity
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class Job36DeepLinksTest : JobTest() {
    @Test
    fun linksOpenTheirScreens() = app { app ->
        app.home()
        app.open("garrimex://releases/rel_RainySeason")
        app.waitForText("Live on 4 platforms")
        app.open("garrimex://security")
        app.waitForText("Update password")
        app.open("garrimex://notifications")
        app.waitForText("Mark all as read")
    }
}

class Job37PushTest : JobTest() {
    @Test
    fun notificationTapOpensTheInbox() = app { app ->
        app.home()
        val tap = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("notification_id", "ntf_Statement11")
        app.launch(tap)
        app.waitForText("November statement published")
    }
}
