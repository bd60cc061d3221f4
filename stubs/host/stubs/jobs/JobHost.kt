// Stand-in, written for this project, for the part of Android's JobScheduler that runs a job:
// Robolectric keeps scheduled jobs pending but never starts them.
package stubs.jobs

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import android.os.Bundle
import android.os.PersistableBundle
import org.robolectric.Robolectric

object JobHost {

    /**
     * Starts the pending job jobId as JobScheduler would when its time comes: the job's service is
     * created and gets onStartJob with the job's id and extras. Like a one-off job that started,
     * it is no longer pending.
     */
    fun run(context: Context, jobId: Int): JobService {
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val job = scheduler.getPendingJob(jobId) ?: throw IllegalStateException("no pending job $jobId")
        scheduler.cancel(jobId)
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.setupService(Class.forName(job.service.className) as Class<JobService>)
        service.onStartJob(parameters(jobId, job.extras))
        return service
    }

    /** JobParameters has no public constructor: the hidden one is filled by parameter type. */
    private fun parameters(jobId: Int, extras: PersistableBundle): JobParameters {
        val constructor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        var ints = 0
        val args = constructor.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> if (ints++ == 0) jobId else 0
                Boolean::class.javaPrimitiveType -> false
                PersistableBundle::class.java -> extras
                Bundle::class.java -> Bundle()
                else -> null
            }
        }
        return constructor.newInstance(*args.toTypedArray()) as JobParameters
    }
}
