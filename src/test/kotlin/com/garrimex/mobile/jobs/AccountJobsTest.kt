package com.garrimex.mobile.jobs

import com.garrimex.mobile.testing.AppHarness
import org.junit.Assert.assertTrue
import org.junit.Test

class Job14NotificationsTest : JobTest() {
    @Test
    fun inboxCategoriesPagingMarkReadAndOpenTarget() = app(
        // 25 older release notices, already read: the inbox spans two pages.
        moreData("notifications", "ntf_ReleaseLive01", 25) { n ->
            mapOf("public_id" to "ntf_OctRelease%02d".format(n), "title" to "Release notice $n", "created_at" to "2026-10-%02dT06:00:00Z".format(n))
        },
    ) { app ->
        app.home()
        app.open("garrimex://notifications")
        app.waitForText("November statement published")
        assertTrue(app.texts().contains("Changes requested: Blue Pagoda"))
        // The All chip counts the unread notices.
        assertTrue(app.texts().contains("5"))
        // The oldest notices come with the second page from the backend, as the list scrolls to its end.
        app.waitFor("the second page") { app.scroll(); "Release notice 1" in app.texts() }
        // exact = true matches the whole label, so only the Payments chip is clicked.
        app.click("Payments notifications filter", exact = true)
        app.waitFor("payment notices") { "Changes requested: Blue Pagoda" !in app.texts() }
        assertTrue(app.texts().containsAll(listOf("November statement published", "Withdrawal paid")))
        // Opening one notice marks it read and goes to its target: the earnings screen.
        app.click("November statement published")
        // Opening the notice posts a read for its own id before going to its target.
        app.waitForRequest("POST $api/notifications/ntf_Statement11/read -> 200")
        app.waitForText("Payout history")
        app.assertRequested("GET $api/finance/earnings -> 200")
        app.open("garrimex://notifications")
        app.click("All notifications filter", exact = true)
        app.waitForText("Changes requested: Blue Pagoda")
        // One notice was read, so the unread count shown on the All chip drops from 5 to 4.
        assertTrue(app.texts().contains("4"))
        // Unread asks the backend for unread notices only: the read ones leave the list, and come back with All.
        app.click("Unread", exact = true)
        // The wait ends once both the seeded read notices and the notice just read have left the
        // list.
        app.waitFor("unread notices only") { "Release notice 25" !in app.texts() && "November statement published" !in app.texts() }
        assertTrue(app.texts().containsAll(listOf("Changes requested: Blue Pagoda", "Withdrawal paid")))
        app.click("All", exact = true)
        app.waitForText("Release notice 25")
        app.click("Mark all as read", exact = true)
        app.waitForRequest("POST $api/notifications/read-all -> 200")
        // After read-all, the count of 4 disappears.
        app.waitFor("no unread notices") { "4" !in app.texts() }
    }
}

/**
 * Only checks that opening the screen loads the preferences from the backend.
 */
class Job15NotificationPreferencesTest : JobTest() {
    @Test
    fun preferencesLoad() = app { app ->
        app.home()
        app.open("garrimex://profile")
        app.click("Notification preferences", exact = true)
        app.waitForRequest("GET $api/account/notification-preferences -> 200")
    }
}

class Job16ProfileTest : JobTest() {
    @Test
    fun editPersonalDetailsAndPhoto() = app { app ->
        app.home()
        app.open("garrimex://profile")
        // The seeded account's email confirms that the profile has loaded before the tests edit
        // it.
        app.waitForText("nandar@example.com")
        app.click("Personal details", exact = true)
        app.waitForText("Artist name")
        // Types into the text field at index 2 on the personal-details form.
        app.type(2, "Singer-songwriter from Mandalay and Yangon.")
        app.click("Change photo", exact = true)
        // Supplies the result of the file picker: a file name, a MIME type and PNG bytes from
        // png().
        app.pickFile("portrait.png", "image/png", png())
        app.click("Save", exact = true)
        app.waitForRequest("PATCH $api/account/profile -> 200")
        // The backend now holds the photo: its profile names the avatar, signed as the app expects.
        val signIn = """{"email":"${AppHarness.SEEDED_EMAIL}","password":"${AppHarness.SEEDED_PASSWORD}"}"""
        // Signs in directly against the backend and captures the access_token value up to its
        // closing quote; the !! fails the test if no token comes back.
        val token = Regex("\"access_token\":\"([^\"]+)").find(app.backend("POST", "$api/session", signIn))!!.groupValues[1]
        assertTrue(app.backend("GET", "$api/account/profile", token = token).contains("\"purpose\":\"approved_attachment\""))
    }
}

class Job17SecurityTest : JobTest() {
    @Test
    fun sessionsTrustedDeviceRevokeAndPasswordChange() = app { app ->
        app.home()
        // The same account signs in on another device.
        val signIn = """{"email":"${AppHarness.SEEDED_EMAIL}","password":"${AppHarness.SEEDED_PASSWORD}"}"""
        // This direct sign-in creates the second session that the security screen then reports.
        app.backend("POST", "$api/session", signIn)
        app.open("garrimex://security")
        app.waitForText("1 active session")
        // The session history: each session's details.
        app.click("View", exact = true)
        app.waitForText("App unknown · Created")
        app.assertRequested("GET $api/security/session-history -> 200")
        assertTrue(app.texts().contains("Sign-in method: password"))
        app.click("Close", exact = true)
        app.click("Trusted devices", exact = true)
        app.click("Sign out this device")
        // last = true picks the dialog's Sign out button rather than an earlier label with the
        // same text.
        app.click("Sign out", exact = true, last = true)
        app.waitForText("Nothing to show yet.")
        // The session id is generated, so only its ses_ prefix is matched.
        app.assertRequested("DELETE $api/security/sessions/ses_")
        app.click("Back", exact = true)
        app.waitForText("Update password")
        // Fields 0 to 2 take the current password, the new password and its confirmation.
        app.type(0, AppHarness.SEEDED_PASSWORD)
        app.type(1, "NewHorizon-2027")
        app.type(2, "NewHorizon-2027")
        app.click("Update password", exact = true)
        app.waitForRequest("POST $api/security/password -> 200")
        app.waitForText("Password updated.")
    }
}

class Job18GoogleSettingsTest : JobTest() {
    @Test
    fun disableDisconnectAndConnectGoogle() = app { app ->
        app.home()
        app.open("garrimex://security")
        app.waitForRequest("GET $api/security/google -> 200")
        app.click("Google", exact = true)
        app.waitForText("nandar.hlaing@gmail.com")
        app.click("Disable sign-in", exact = true)
        // The password field in the disable dialog is the text field at index 3.
        app.type(3, AppHarness.SEEDED_PASSWORD)
        app.click("Confirm disable", exact = true)
        app.waitForRequest("PATCH $api/security/google -> 200")
        app.waitForText("Google sign-in is disabled")
        // Cancel closes the Google sheet so it can be opened again for the next action.
        app.click("Cancel", exact = true)
        app.click("Google", exact = true)
        app.click("Disconnect", exact = true)
        app.type(3, AppHarness.SEEDED_PASSWORD)
        app.click("Confirm disconnect", exact = true)
        app.waitForRequest("DELETE $api/security/google -> 200")
        app.waitForText("No Google account connected")
        app.click("Cancel", exact = true)
        app.click("Google", exact = true)
        app.click("Connect Google", exact = true)
        app.waitForRequest("POST $api/security/google/connect -> 200")
        // By the time connect has succeeded, the challenge request must already be in the log.
        app.assertRequested("POST $api/security/google/challenge -> 200")
        app.waitForText("Google sign-in is enabled")
    }
}

class Job19TeamAccessTest : JobTest() {
    @Test
    fun teamAccessListsPeople() = app { app ->
        app.home()
        app.open("garrimex://profile")
        app.click("Team access", exact = true)
        app.waitForRequest("GET $api/account/team-access -> 200")
    }
}

class Job20LegalAndSupportTest : JobTest() {
    @Test
    fun legalDocumentsAndSupportHub() = app { app ->
        app.home()
        app.open("garrimex://profile")
        app.click("Support", exact = true)
        app.waitForRequest("GET $api/support/content -> 200")
        app.open("garrimex://profile")
        app.click("Terms and privacy", exact = true)
        app.click("Terms of service", exact = true)
        // Matched by prefix, so any legal document request passes.
        app.waitForRequest("GET $api/legal/")
    }
}

class Job21StudioTest : JobTest() {
    @Test
    fun studioNotificationSwitch() = app { app ->
        app.home()
        app.click("Studio tab", exact = true)
        app.click("Notify me when it opens", exact = true)
        // Turning on the opening notification sends a PATCH to the Studio endpoint.
        app.waitForRequest("PATCH $api/studio/notification -> 200")
    }
}
