package com.garrimex.mobile

import com.garrimex.mobile.testing.AppHarness
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start, run by hand (not part of the test suite):
 *
 *     mvn test -Dtest=StartApp [-Dgarrimex.signIn=true] [-Dgarrimex.deepLink=garrimex://notifications]
 *
 * Starts the replacement backend (stubs/) and MainActivity with GarriMexApplication under Robolectric,
 * pointed at it; signs in with the seeded account when asked; opens the deep link when one is given;
 * then writes target/screens/start.png (the window) and target/screens/start.txt (the texts on it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AppHarness().use { app ->
            app.launch()
            app.waitFor("the first screen") { app.texts().isNotEmpty() }
            if (System.getProperty("garrimex.signIn") == "true") app.signIn()
            System.getProperty("garrimex.deepLink")?.takeIf(String::isNotBlank)?.let(app::open)
            app.pump(1_000)
            val (png, txt) = app.capture("start")
            println("The screen: ${png.absolutePath}\nIts texts: ${txt.absolutePath}")
        }
    }
}
