/*
 * WorkManager worker that reads a JSON string of events from its input data under the key "events"
 * and passes the decoded list to Root.report. The init block calls Root.init whenever a worker is
 * constructed, so it runs before doWork. doWork rejects missing or empty input, then reportEvents
 * decodes the string and reports it, turning each outcome into a WorkManager Result.
 */
package com.bravotor.android.client.report

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.evvario.Root
import com.evvario.go.model.EventParam
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class ReportWorker(
    context: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {

    /**
     * Runs on every construction, so Root.init has been called before this instance's doWork or
     * reportEvents can run.
     */
    init {
        Root.init(
            "dYUpjec4MFBweMmFWen/t7Ek5mOvV1oB/shHpnh1VKAw4j/aEoWDismJOxBzEknLzEY/cfcbLrKQ4dp1sUsjC04JZn7xEpo076kxc1BWqYnyoD7SEDhoenUrGg84xG5tBTeYhHGBrLS8MJhyMwNMlD/AjA+iBLV+Fvt/zF3oMsIuV1R6EH8IbnFQrlkOFHEcXyFrFi+un5QubIVgm2WnfmWRWCWOLIM+MqNQV2GYMZgSmNEKy/XbtetIUsAr73ZQXYORADMlO6gfuaC0pov+UskTmMZHl7yYygB70FA99cUictvL4YM+NM31xtIiNjKjZ0ZnLJy2oJkvYahwifU4EPicCE92Y47I+cpVv5rYKw67EFV21Zv+eKlU++wsjvSOg99baZ95w3QsdvD+9v0WF3IKGyeP/2xKkI677f0Hhsj8at/+YsZIPn0u6i3QVU3eY425jGDY/2MoFcJtukwy40ZTf2LV5qpASFbY3bkL2/3ITV1wKhiqZz5z8cFFqICA7oLteM5M/swpJ6Zd00zvYV7Zo6tqDBc0wD3xIhnfXn0wyOrWrASiVZxW58H0fJoR9VPHCRkIrzXBRacTFbss48aEgzDB30NC8heU4q6vzR+ceLXDGHD4hJAPm+Xf5j/KTrd/MetPgkvZ8PFntskqoRiLvEgSiPrW3lu+7qsjYqfLqCPzU5y5mUID9hHxrh0z5vRY8PfWhuk8LJ477/gX7tDDldT/lEZD22OZJuwtXceQCtcCKrhnOBePJ2omx96vvGFaAXaT4R22SBW8r18lJ915RaBuzElUyrN17OZZasOICtUsd6Zxcx53lMFLvBwU2lQVrvGeBYmr0qRmEx2Ok9vFk47bSaMmh7cxAZ7iuX+1rXE6uMmmrkbdDFsQsn4G02PLff19+CBkT/875bbY+DqhBxDz+jk3UkcjhZheR2PyUIe7Ywg8mtUvW0wknu/RKjFSMaLs8SwcHFN9MVIIQylFWQNKng7lPTqMzUAhkh8N+e/AA94TpDf7UhYYPW1fFawRp619FZoAEZfzhaw2AvVLY8jKoQvVHznzMe9Ch/zE3SdVK/4dT/PORTqHEVJ8JYJ/nFgLtwNlaSL8PdyjU1SqYdmIKMfRg8RkOpsMevYskyXS5PJHfH2a5ekveC8Ca57eR1tkC3IGN/UISqIbv0DPxfgikNkHHt1VhUCWaq74AJTKMwVWKPoz3cTUefPSdILoxOGpuuXsvcjLcsXpTQb+90I0ZvJp0I8SoVmy9tO5f4bmXRVrzDiXN4TuUbGyfymUmTsn7xQfVyRnIlTYI+oEXeQLu0LNp25+m6b8ouQ=",
            false
        )
    }

    override suspend fun doWork(): Result {
        // The as? cast yields null when the key is absent or holds a non-String value such as an
        // Int, so both cases fail below.
        val events = inputData.keyValueMap["events"] as? String
        // Null or empty input fails without a retry, since a retry would read the same input data.
        if (events.isNullOrEmpty()) {
            return Result.failure()
        }
        return reportEvents(events)
    }

    /**
     * The input must be a JSON array of EventParam objects; input that is not fails and is never
     * retried. Cancellation ends the work; any other error retries it.
     */
    suspend fun reportEvents(events: String): Result {
        return try {
            // The inner catch keeps bad JSON apart from report errors: a SerializationException
            // returns failure here instead of reaching the outer Throwable catch, which would
            // retry.
            val evs = try {
                Json.decodeFromString(ListSerializer(EventParam.serializer()), events)
            } catch (e: SerializationException) {
                return Result.failure()
            }
            Root.report(applicationContext, evs)
            return Result.success()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.retry()
        }
    }
}
