package com.garrimex.mobile.core.ui

import org.junit.Assert.assertEquals
import org.junit.Test

class MeloScreenMotionTest {
    private val welcome = MeloScreenPresentation("Welcome", 0)
    private val signIn = MeloScreenPresentation("SignIn", 1)

    @Test
    fun deeperMovesForwardAndShallowerMovesBack() {
        assertEquals(MeloScreenMotion.Forward, meloScreenMotion(welcome, signIn))
        assertEquals(MeloScreenMotion.Backward, meloScreenMotion(signIn, welcome))
    }

    @Test
    fun anotherKeyAtTheSameDepthFadesAndTheSameScreenStays() {
        assertEquals(MeloScreenMotion.Fade, meloScreenMotion(signIn, MeloScreenPresentation("Other", 1)))
        assertEquals(MeloScreenMotion.None, meloScreenMotion(signIn, signIn))
    }
}
