/*
 * Builds work requests for one worker class: the constructor makes a random id, a JobSpec naming
 * the class, and a tag set holding the class name. rebuildWithNewId checks the current spec and
 * returns a JobRequest over the current id, spec and tags. It then moves this holder to a copy of
 * the spec under a new random id, so each call yields a request with its own id.
 */
package app.tasks

import android.os.Build
import http.HttpOutput
import monitor.NetworkMonitor
import sets.SetFactory
import work.JobConstraints
import work.JobData
import work.JobRequest
import workspec.JobSpec
import java.util.UUID

// Left out of the build: TaskHolder's work-request builder role (kind 1: WorkManager internals); nothing in the app reaches it.
open class TaskHolder : NetworkMonitor, HttpOutput {

    constructor(k: Class<*>) {
        kind = 1
        val supportedHeap: UUID = UUID.randomUUID()
        first = supportedHeap
        val id = (first as UUID).toString()
        val name = k.name
        second = JobSpec(id = id, workerClassName = name)
        val classNames = SetFactory.setOf(k.name)
        third = classNames
    }

    fun rebuildWithNewId(): JobRequest {
        // With flag set, a device-idle constraint is refused before anything is built.
        if (flag && (second as JobSpec).constraints.requiresDeviceIdle) {
            throw IllegalArgumentException(
                "Cannot set backoff criteria on an idle mode job"
            )
        }
        val id = first as UUID?
        val spec = second as JobSpec?
        val tags = third as Set<String?>?
        val mBuilder: JobRequest = JobRequest(id!!, spec!!, tags!!)

        val mConstraints = (second as JobSpec).constraints
        // hasContentUris is true when any of these is required: content-URI triggers (checked only
        // on API 24 and up), battery-not-low, charging or device idle.
        val hasContentUris =
            (Build.VERSION.SDK_INT >= 24 && mConstraints.hasContentUriTriggers()) ||
                    mConstraints.requiresBatteryNotLow || mConstraints.requiresCharging ||
                    mConstraints.requiresDeviceIdle

        // Expedited jobs allow only network and storage constraints and no initial delay.
        val mWorkSpec = (second as JobSpec)
        if (mWorkSpec.expedited) {
            if (hasContentUris) {
                throw IllegalArgumentException(
                    "Expedited jobs only support network and storage constraints"
                )
            }
            if (mWorkSpec.initialDelay > 0L) {
                throw IllegalArgumentException(
                    "Expedited jobs cannot be delayed"
                )
            }
        }
        val uuid = UUID.randomUUID()
        first = uuid
        val newId = uuid.toString()
        val source = second as JobSpec
        // Input, output and constraints pass through new JobData and JobConstraints objects; every
        // other field, runAttemptCount and periodCount included, carries over unchanged.
        val newSpec = JobSpec(
            newId,
            source.state,
            source.workerClassName,
            source.inputMergerClassName,
            JobData(source.input),
            JobData(source.output),
            source.initialDelay,
            source.intervalDuration,
            source.flexDuration,
            JobConstraints(source.constraints),
            source.runAttemptCount,
            source.backoffPolicy,
            source.backoffDelayDuration,
            source.lastEnqueueTime,
            source.minimumRetentionDuration,
            source.scheduleRequestedAt,
            source.expedited,
            source.outOfQuotaPolicy,
            source.periodCount,
            scheduleOverride = source.scheduleOverride,
            overrideGeneration = source.overrideGeneration,
            stopReason = source.stopReason
        )

        second = newSpec
        return mBuilder
    }
}
