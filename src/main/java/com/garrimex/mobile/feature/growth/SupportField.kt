/*
 * Names the two support form fields as enum constants.
 */
package com.garrimex.mobile.feature.growth

enum class SupportField { Subject, Body }
