/*
 * Holds Job::isCompleted as a function value, so it can be passed wherever a predicate over jobs
 * is needed.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.coroutines.Job

private val jobIsCompleted: (Job) -> Boolean = Job::isCompleted
