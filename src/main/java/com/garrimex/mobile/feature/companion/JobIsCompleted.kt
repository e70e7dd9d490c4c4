/*
 * Job.isCompleted as a function value that callers can pass around.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.coroutines.Job

internal val jobIsCompleted: (Job) -> Boolean = Job::isCompleted
