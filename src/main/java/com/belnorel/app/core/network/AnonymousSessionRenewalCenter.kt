/*
 * Keeps the most recent anonymous session and collapses concurrent token renewals into one shared
 * task. Callers pass sessions through currentSession or register so the center learns the newest
 * token. When a request finds its token stale, it calls renew, which either returns a newer token
 * already stored for the same identity or joins the single in-flight Deferred. The task stores and
 * persists its result only while it is still the current task, so clear() can discard a renewal
 * that is already running. All shared state is read and written under one lock.
 */
package com.belnorel.app.core.network

import com.belnorel.app.core.session.AppSessionStore
import com.belnorel.app.core.session.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

class AnonymousSessionRenewalCenter(
    renewalAction: RenewalAction? = null
) {
    fun interface RenewalAction {
        suspend fun renew(staleSession: UserSession): UserSession
    }

    companion object {
        val shared: AnonymousSessionRenewalCenter by lazy {
            AnonymousSessionRenewalCenter()
        }
    }

    private val renewalAction: RenewalAction = renewalAction ?: DefaultRenewalAction

    private val lock = Any()
    /**
     * Guarded by lock; holds at most one anonymous session, and its token may be newer than those
     * callers still hold.
     */
    private var latestSession: UserSession? = null

    fun register(session: UserSession) {
        // Non-anonymous sessions are ignored so they can never become a renewal target.
        if (!session.isAnonymous) return
        synchronized(lock) {
            latestSession = session
        }
    }

    fun clear() {
        synchronized(lock) {
            latestSession = null
            renewalTask?.cancel()
            renewalTask = null
        }
    }

    fun currentSession(candidate: UserSession?): UserSession? {
        // Null and non-anonymous sessions pass through unchanged and never touch the stored state.
        if (candidate == null || !candidate.isAnonymous) return candidate
        synchronized(lock) {
            val latest = latestSession
            // For the same identity the stored session wins, because it may carry a renewed token;
            // a different identity replaces the stored one.
            if (latest != null &&
                latest.identityId == candidate.identityId &&
                latest.identityType == candidate.identityType
            ) {
                return latest
            }
            latestSession = candidate
            return candidate
        }
    }

    suspend fun renew(staleSession: UserSession): UserSession {
        val task = synchronized(lock) {
            val latest = latestSession
            // A different token for the same identity means another caller already renewed, so it
            // is returned without a network call.
            if (latest != null &&
                latest.identityId == staleSession.identityId &&
                latest.identityType == staleSession.identityType &&
                latest.token != staleSession.token
            ) {
                return latest
            }
            val existing = renewalTask
            // Any in-flight task is joined; the task itself stores, clears and persists the
            // result.
            existing ?: run {
                // The SupervisorJob keeps one failed renewal from cancelling the scope, so later
                // renewals can still start.
                val fresh = scope.async {
                    try {
                        renewalAction.renew(staleSession).also { session ->
                            val current = synchronized(lock) {
                                // False after clear() or a replacement; the result then still
                                // reaches awaiting callers but is neither stored nor persisted.
                                val own = renewalTask === coroutineContext[Job]
                                if (own) {
                                    latestSession = session
                                    renewalTask = null
                                }
                                own
                            }
                            if (current) AppSessionStore.persist(session)
                        }
                    } catch (throwable: Throwable) {
                        synchronized(lock) {
                            // Clearing the slot lets the next renew start fresh; every awaiter
                            // receives the rethrown failure.
                            if (renewalTask === coroutineContext[Job]) renewalTask = null
                        }
                        throw throwable
                    }
                }
                // Assigned while the lock is held, so the task's own locked identity check cannot
                // run before this value is visible.
                renewalTask = fresh
                fresh
            }
        }
        // Awaited outside the lock so the task can take the lock to publish its result.
        return task.await()
    }

    /**
     * Non-null only while a renewal runs; read and written only under lock.
     */
    private var renewalTask: Deferred<UserSession>? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
