/*
 * Function reference to Job.isCompleted, named for window request jobs.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.coroutines.Job

internal val requestWindowJobCompleted = Job::isCompleted
