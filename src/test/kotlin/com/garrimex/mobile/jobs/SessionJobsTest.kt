/*
 * Covers session restore, sign-in, recovery, language, terms, logout and recreation. Each launch
 * destroys the previous activity and builds a new one while the backend keeps running, so whatever
 * the app stored on the device carries over as after a restart. Request checks read the backend's
 * log of answered calls. Checks made without waiting follow a wait whose text only appears once
 * those calls are done.
 */
package com.garrimex.mobile.jobs

import com.garrimex.mobile.testing.AppHarness
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class Job01RestoreSessionTest : JobTest() {
    @Test
    fun restoredSessionRefreshesAnExpiredAccessTokenOnce() = app { app ->
        app.home()
        // A stub control route that expires the issued access tokens, so the next launch's first
        // calls need a refresh.
        app.backend("POST", "/__stub/expire-access-tokens")
        app.launch()
        app.waitForText("Available to withdraw")
        // Exactly one refresh, though the new launch may make several calls with the expired
        // token.
        assertEquals(1, app.requests().count { it.startsWith("POST $api/session/refresh -> 200") })
    }
}

class Job02SignInTest : JobTest() {
    @Test
    fun signInChecksTheFormThenMapsAWrongPassword() = app { app ->
        app.launch()
        app.signInPage()
        app.type(0, "not-an-email")
        app.click("Log in", exact = true)
        // The trailing space in the prefix matches only the session path itself, so no sign-in
        // request may have been sent for the malformed email.
        assertTrue(app.requests().none { it.startsWith("POST $api/session ") })
        // signIn types into fields 0 and 1, so the wrong password replaces what the first attempt
        // left.
        app.signIn(password = "wrong-password")
        app.waitForText("Email or password is incorrect.")
        app.signIn()
        app.waitForText("Accept and continue")
    }
}

class Job03GoogleSignInTest : JobTest() {
    @Test
    fun signInWithGoogle() = app { app ->
        app.launch()
        app.signInPage()
        app.click("Continue with Google")
        app.waitForText("Accept and continue")
        app.assertRequested("POST $api/google/session -> 201")
    }
}

class Job04PasswordRecoveryTest : JobTest() {
    @Test
    fun passwordRecoveryByEmail() = app { app ->
        app.launch()
        app.signInPage()
        app.click("Forgot password?", exact = true)
        app.type(0, AppHarness.SEEDED_EMAIL)
        app.click("Send reset link", exact = true)
        app.waitForText("Check your email")
        app.assertRequested("POST $api/security/password-recovery -> 2")
    }
}

class Job05LanguageTest : JobTest() {
    @Test
    fun languageChoiceIsKeptAndSyncedToTheAccount() = app { app ->
        val getStarted = "\u1005\u1010\u1004\u103a\u1019\u100a\u103a"
        app.launch()
        app.click("Language: English")
        app.click("Myanmar")
        app.waitForText(getStarted)
        // A relaunch with no account yet must still show the language chosen on the start screen.
        app.launch()
        app.waitForText(getStarted)
        app.click(getStarted, exact = true)
        app.type(0, AppHarness.SEEDED_EMAIL)
        app.type(1, AppHarness.SEEDED_PASSWORD)
        app.click("\u101d\u1004\u103a\u101b\u1031\u102c\u1000\u103a\u1019\u100a\u103a", exact = true)
        app.waitForText("Accept and continue")
        app.click("I have read and agree")
        app.click("Accept and continue", exact = true)
        app.waitForText("Available to withdraw")
        app.open("garrimex://profile")
        app.click("Language", exact = true)
        app.click("\u1019\u103c\u1014\u103a\u1019\u102c", exact = true)
        app.waitForRequest("PATCH $api/account/locale -> 200")
        // The account's language now rules: the app shows Myanmar at once and after a restart.
        app.waitForText("\u1015\u1004\u103a\u1019 \u1010\u1000\u103a\u1018\u103a")
        // After a restart the account's language still rules.
        app.launch()
        app.waitForText("\u1011\u102f\u1010\u103a\u101a\u1030\u1014\u102d\u102f\u1004\u103a\u101e\u1031\u102c \u1015\u1019\u102c\u100f")
    }
}

class Job06TermsTest : JobTest() {
    @Test
    fun newerTermsMustBeAcceptedAfterSignIn() = app { app ->
        app.launch()
        app.signIn()
        app.waitForText("Accept and continue")
        // With reduce motion on, the policy cards show at once.
        app.waitForText("Your releases")
        app.click("Accept and continue", exact = true)
        // Without the agreement box ticked, the accept tap sends nothing.
        assertTrue(app.requests().none { it.startsWith("POST $api/terms/accept") })
        app.click("I have read and agree")
        app.click("Accept and continue", exact = true)
        app.waitForText("Available to withdraw")
        app.assertRequested("POST $api/terms/accept -> 200")
    }
}

class Job07LogoutTest : JobTest() {
    @Test
    fun logOutRevokesTheSessionAndReturnsToTheStart() = app { app ->
        app.home()
        app.enablePush()
        app.open("garrimex://profile")
        app.click("Log out", exact = true)
        // The second "Log out", taken with last = true, is the confirmation in the dialog above.
        app.click("Log out", exact = true, last = true)
        app.waitForText("Get Started")
        // This installation's push registration is removed while the session still holds, then the session ends.
        val requests = app.requests()
        val push = requests.indexOfFirst { it.matches(Regex("DELETE $api/push-registrations/ins_[^ ]+ -> 2.*")) }
        // indexOfFirst gives -1 when nothing matches, so a missing session DELETE fails too: push
        // < -1 can't hold.
        assertTrue(requests.toString(), push >= 0 && push < requests.indexOfFirst { it.startsWith("DELETE $api/session -> 2") })
        // This device's push token is deleted (auto-init off first, so no new one is made).
        app.waitFor("the push token's deletion") { !FirebaseMessaging.getInstance().isAutoInitEnabled }
        app.launch()
        // A relaunch after logout stays on the start screen instead of restoring the session.
        app.waitForText("Get Started")
    }
}

class Job38BackAndRecreationTest : JobTest() {
    @Test
    fun backNavigationAndRecreationKeepTheScreen() = app { app ->
        app.home()
        app.open("garrimex://notifications")
        app.waitForText("Mark all as read")
        app.recreate()
        app.waitForText("Mark all as read")
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitForText("Available to withdraw")
        // A later recreation doesn't follow the link that opened the screen again.
        app.recreate()
        // Two seconds of frames so that a delayed reopening of the notifications screen would have
        // time to show before the check.
        app.pump(2000)
        assertTrue(app.texts().toString(), "Available to withdraw" in app.texts() && "Mark all as read" !in app.texts())
    }
}
