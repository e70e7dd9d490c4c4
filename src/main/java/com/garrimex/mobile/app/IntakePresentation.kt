/*
 * Names the intake presentation states, declared as Start, then Form, then Success.
 */
package com.garrimex.mobile.app

enum class IntakePresentation { Start, Form, Success }
