/*
 * Exception carrying an AppError so failures can travel through throw and catch.
 */
package com.garrimex.mobile.core.network

class ApiFailure(val error: AppError) : Exception()
