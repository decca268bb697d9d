/*
 * Analytics is the app's single analytics entry point, built as a process-wide singleton. Each
 * helper builds a property map, usually slugging ids with AnalyticsSanitizer, and ends in track,
 * which calls send. send checks consent, slugs the name and page, has AnalyticsRuntime build a
 * record and submits it to the current pipeline. install must run first: it stores the context
 * that start needs for the network monitor and sets where AnalyticsStore keeps its files. API
 * failures pass through URL, path and rate filters before becoming apiError events.
 */
package com.belnorel.app.core.analytics

import android.content.Context
import com.belnorel.app.core.network.AppHttpRequest
import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.network.URLError
import com.belnorel.app.core.network.URLErrorCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * App 分析埋点的统一入口：事件经清洗后交给 [AnalyticsPipeline] 提交。
 */
object Analytics {
  @Volatile private var applicationContext: Context? = null

  /**
   * The SupervisorJob keeps one failing launched block from cancelling the scope, so later
   * launchBackground calls still run.
   */
  private val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  @Volatile private var pipeline: AnalyticsPipeline = AnalyticsPipeline(AnalyticsService.shared, backgroundScope)

  /**
   * Only the application context is kept, not the context passed in. Device info and the store
   * directory are set from it.
   */
  fun install(context: Context) {
    val app = context.applicationContext
    applicationContext = app
    AnalyticsDeviceInfo.install(app)
    // noBackupFilesDir is excluded from Android automatic backup.
    AnalyticsStore.baseDirectory = app.noBackupFilesDir
  }

  /**
   * Only the pipeline is swapped. start and flushNow still call AnalyticsService.shared directly.
   */
  fun configureForTest(service: AnalyticsService, scope: CoroutineScope = backgroundScope) {
    pipeline = AnalyticsPipeline(service, scope)
  }

  internal fun launchBackground(block: suspend () -> Unit) {
    backgroundScope.launch { block() }
  }

  // region 门面方法

  fun track(event: AnalyticsEvent, page: String? = null, properties: Map<String, AnalyticsValue> = emptyMap()) {
    send(event.rawValue, event.category.rawValue, page, properties)
  }

  fun track(event: AnalyticsEvent, properties: Map<String, AnalyticsValue>) = track(event, null, properties)

  fun click(elementId: String, page: String? = null, properties: Map<String, AnalyticsValue> = emptyMap()) {
    val merged = properties.toMutableMap()
    // Written after the caller's properties are copied, so this overrides any "element_id" the
    // caller passed.
    merged["element_id"] = AnalyticsValue.string(AnalyticsSanitizer.slug(elementId))
    track(AnalyticsEvent.elementClick, page, merged)
  }

  fun click(elementId: String, properties: Map<String, AnalyticsValue>) = click(elementId, null, properties)

  /**
   * modalId and kind are not slugged here. They only get the generic sanitize pass in send.
   */
  fun modalView(modalId: String, kind: String) {
    track(
      AnalyticsEvent.modalView,
      mapOf(
        "modal_id" to AnalyticsValue.string(modalId),
        "kind" to AnalyticsValue.string(kind),
      ),
    )
  }

  fun exposure(elementId: String, page: String? = null, properties: Map<String, AnalyticsValue> = emptyMap()) {
    val slug = AnalyticsSanitizer.slug(elementId)
    // A null page falls back to the current screen for dedup only. track still gets the caller's
    // page, which may be null.
    val resolvedPage = page ?: AnalyticsRuntime.shared.currentScreen
    // markExposed returns false for a page and slug pair already seen, so repeat exposures send
    // nothing.
    if (!AnalyticsRuntime.shared.markExposed(resolvedPage, slug)) return
    val merged = properties.toMutableMap()
    merged["element_id"] = AnalyticsValue.string(slug)
    track(AnalyticsEvent.elementExposure, page, merged)
  }

  fun exposure(elementId: String, properties: Map<String, AnalyticsValue>) = exposure(elementId, null, properties)

  fun setting(settingId: String, enabled: Boolean) {
    track(
      AnalyticsEvent.settingToggle,
      mapOf(
        "setting_id" to AnalyticsValue.string(AnalyticsSanitizer.slug(settingId)),
        "enabled" to AnalyticsValue.bool(enabled),
      ),
    )
  }

  fun setting(settingId: String, value: String) {
    track(
      AnalyticsEvent.settingChange,
      mapOf(
        "setting_id" to AnalyticsValue.string(AnalyticsSanitizer.slug(settingId)),
        "value" to AnalyticsValue.string(AnalyticsSanitizer.slug(value)),
      ),
    )
  }

  fun content(event: AnalyticsEvent, type: String, id: String? = null, properties: Map<String, AnalyticsValue> = emptyMap()) {
    val merged = properties.toMutableMap()
    merged["content_type"] = AnalyticsValue.string(AnalyticsSanitizer.slug(type))
    // A null or empty id omits content_id. A non-empty id is sent without slugging.
    if (!id.isNullOrEmpty()) merged["content_id"] = AnalyticsValue.string(id)
    track(event, null, merged)
  }

  fun form(formId: String, result: AnalyticsResult, fieldCount: Int? = null, properties: Map<String, AnalyticsValue> = emptyMap()) {
    val merged = properties.toMutableMap()
    merged["form_id"] = AnalyticsValue.string(AnalyticsSanitizer.slug(formId))
    merged["result"] = AnalyticsValue.string(result.rawValue)
    if (fieldCount != null) merged["field_count"] = AnalyticsValue.int(fieldCount)
    track(AnalyticsEvent.formSubmit, null, merged)
  }

  fun search(scope: String, query: String, resultCount: Int? = null) {
    val merged = mutableMapOf<String, AnalyticsValue>()
    merged["scope"] = AnalyticsValue.string(AnalyticsSanitizer.slug(scope))
    // Only the query's length is recorded, never its text.
    merged["query_length"] = AnalyticsValue.int(AnalyticsSanitizer.length(query))
    if (resultCount != null) merged["result_count"] = AnalyticsValue.int(resultCount)
    track(AnalyticsEvent.searchSubmit, null, merged)
  }

  fun permission(permission: AnalyticsPermission, result: AnalyticsResult, source: String? = null) {
    val merged = mutableMapOf<String, AnalyticsValue>()
    merged["permission"] = AnalyticsValue.string(permission.rawValue)
    merged["result"] = AnalyticsValue.string(result.rawValue)
    if (source != null) merged["source"] = AnalyticsValue.string(AnalyticsSanitizer.slug(source))
    track(AnalyticsEvent.permissionResult, null, merged)
  }

  fun appError(scope: String, code: String, properties: Map<String, AnalyticsValue> = emptyMap()) {
    // The rate gate is checked before any map is built. A denied report is dropped silently.
    if (!AnalyticsRuntime.shared.allowErrorReport()) return
    val merged = properties.toMutableMap()
    merged["scope"] = AnalyticsValue.string(AnalyticsSanitizer.slug(scope))
    merged["error_code"] = AnalyticsValue.string(AnalyticsSanitizer.slug(code))
    track(AnalyticsEvent.appError, null, merged)
  }

  fun updateUser(loginState: String, identity: AnalyticsIdentity?, profileCount: Int) {
    AnalyticsRuntime.shared.updateUser(loginState, identity, profileCount)
  }

  fun start() {
    // The network monitor starts whenever a context exists, even when consent is off. Only the
    // service start depends on consent.
    applicationContext?.let { AnalyticsNetworkMonitor.shared.startIfNeeded(it) }
    if (!AnalyticsConsent.isEnabled()) return
    launchBackground { AnalyticsService.shared.start() }
  }

  /**
   * Runs in the caller's coroutine rather than backgroundScope, so the caller waits until flushing
   * and persisting finish.
   */
  suspend fun flushNow() {
    AnalyticsService.shared.flushAndPersist()
  }

  // endregion

  fun send(name: String, category: String?, page: String?, properties: Map<String, AnalyticsValue>) {
    // Consent is checked on every event, so turning it off stops new records immediately.
    if (!AnalyticsConsent.isEnabled()) return
    val safeName = AnalyticsSanitizer.slug(name)
    // A name that slugs to empty is dropped rather than sent unnamed.
    if (safeName.isEmpty()) return
    val safePage = page?.let { AnalyticsSanitizer.slug(it) }
    val record = AnalyticsRuntime.shared.makeRecord(safeName, category, safePage, AnalyticsSanitizer.sanitize(properties))
    pipeline.submit(record)
  }

  // region API 错误上报

  fun reportTransportFailure(request: AppHttpRequest, error: Throwable, durationMs: Int) {
    // A null type means the error was a cancellation, and cancellations are never reported.
    val errorType = transportErrorType(error) ?: return
    reportAPIError(
      url = request.url,
      method = request.httpMethod,
      statusCode = null,
      errorType = errorType,
      bizCode = null,
      durationMs = durationMs,
    )
  }

  /**
   * Server failures carry no HTTP method or duration, so those keys are left out.
   */
  fun reportServerFailure(url: String?, statusCode: Int, errorType: String, bizCode: Int?) {
    reportAPIError(url = url, method = null, statusCode = statusCode, errorType = errorType, bizCode = bizCode, durationMs = null)
  }

  private fun reportAPIError(
    url: String?,
    method: String?,
    statusCode: Int?,
    errorType: String,
    bizCode: Int?,
    durationMs: Int?,
  ) {
    if (url == null) return
    // URLs that okhttp cannot parse are dropped.
    val httpUrl: HttpUrl = url.toHttpUrlOrNull() ?: return
    val path = httpUrl.pathSegments.joinToString("/", prefix = "/")
    // This example contains "/tracking/", so its failure produces no apiError event.
    if (path.contains("/tracking/")) return
    // The rate gate runs only after the cheaper URL filters have passed.
    if (!AnalyticsRuntime.shared.allowErrorReport()) return
    val properties = mutableMapOf<String, AnalyticsValue>()
    properties["path"] = AnalyticsValue.string(normalizedPath(path))
    properties["error_type"] = AnalyticsValue.string(errorType)
    // Optional fields are added only when present, and the method is lowercased: "POST" becomes
    // "post".
    method?.lowercase()?.let { properties["http_method"] = AnalyticsValue.string(it) }
    statusCode?.let { properties["status_code"] = AnalyticsValue.int(it) }
    bizCode?.let { properties["error_code"] = AnalyticsValue.int(it) }
    durationMs?.let { properties["duration_ms"] = AnalyticsValue.int(it) }
    track(AnalyticsEvent.apiError, null, properties)
  }

  // endregion

  // region 错误分类

  /** 含 ASCII 数字或长度不小于 24 的路径段替换为 ":id"。 */
  fun normalizedPath(path: String): String {
    // Empty segments from leading, doubled or trailing slashes are dropped. For example,
    // "/users/42/posts/" becomes users, :id, posts, which gives "/users/:id/posts". An empty path
    // gives "/".
    val segments = path.split('/').filter { it.isNotEmpty() }
      .map { seg -> if (seg.any { it in '0'..'9' } || seg.length >= 24) ":id" else seg }
    return "/" + segments.joinToString("/")
  }

  /**
   * Maps any throwable to a short label. Unlike transportErrorType, a cancelled URLError yields
   * "cancelled" here instead of null.
   */
  fun errorKind(error: Throwable): String {
    if (error is AppNetworkError) {
      return when (error) {
        is AppNetworkError.InvalidURL -> "invalid_url"
        is AppNetworkError.InvalidResponse -> "invalid_response"
        is AppNetworkError.MissingProfileBirthTime -> "missing_birth_time"
        is AppNetworkError.ServerStatus -> "server_status"
        is AppNetworkError.ServerMessage -> "server_message"
      }
    }
    // transportErrorType returns null for a URLError only on the cancelled code, so this maps that
    // case to "cancelled".
    if (error is URLError) return transportErrorType(error) ?: "cancelled"
    if (error is CancellationException) return "cancelled"
    return "other"
  }

  /**
   * Returns null for cancellation: either a CancellationException, which kotlinx coroutine
   * cancellation also is, or a URLError with the cancelled code. Any other non-URLError gives
   * "other".
   */
  fun transportErrorType(error: Throwable): String? {
    if (error !is URLError) {
      if (error is CancellationException) return null
      return "other"
    }
    // Codes are grouped into buckets. For example, dnsLookupFailed gives "connect" and
    // serverCertificateUntrusted gives "ssl". Any unlisted code falls to "network".
    return when (error.code) {
      URLErrorCode.cancelled -> null
      URLErrorCode.timedOut -> "timeout"
      URLErrorCode.notConnectedToInternet,
      URLErrorCode.networkConnectionLost,
      URLErrorCode.dataNotAllowed,
      URLErrorCode.internationalRoamingOff,
      -> "offline"
      URLErrorCode.cannotFindHost,
      URLErrorCode.cannotConnectToHost,
      URLErrorCode.dnsLookupFailed,
      -> "connect"
      URLErrorCode.secureConnectionFailed,
      URLErrorCode.serverCertificateUntrusted,
      URLErrorCode.serverCertificateHasBadDate,
      URLErrorCode.serverCertificateHasUnknownRoot,
      URLErrorCode.serverCertificateNotYetValid,
      URLErrorCode.clientCertificateRejected,
      -> "ssl"
      else -> "network"
    }
  }

  // endregion
}
