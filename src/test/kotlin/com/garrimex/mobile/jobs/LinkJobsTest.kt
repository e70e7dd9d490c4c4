package com.garrimex.mobile.jobs

import android.Manifest
import android.content.Intent
import com.garrimex.mobile.android.MainActivity
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class Job36DeepLinksTest : JobTest() {
    @Test
    fun linksOpenTheirScreens() = app { app ->
        app.home()
        app.open("https://portal.soundcrew.example/releases/rel_RainySeason")
        app.waitForText("Live on 4 platforms")
        app.open("garrimex://security")
        app.waitForText("Update password")
        app.open("garrimex://notifications")
        app.waitForText("Mark all as read")
    }
}

class Job37PushTest : JobTest() {
    @Test
    fun consentRegistersThisInstallationAndATapOpensTheInbox() = app { app ->
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.home()
        app.open("garrimex://profile")
        app.click("Notification preferences", exact = true)
        app.waitForText("Push notifications")
        app.toggle(-1)
        app.click("Enable", exact = true, last = true)
        app.waitFor("this installation's registration") {
            app.requests().any { it.matches(Regex("PUT $api/push-registrations/[^ ]+ -> 2.*")) }
        }
        val tap = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("notification_id", "ntf_Statement11")
        app.launch(tap)
        app.waitForText("November statement published")
    }
}
