/*
 * Builds the application's shared services in property declaration order. Initializing preferences
 * also installs credential storage, the HTTP and image caches, analytics, Ask storage and Chinese
 * script handling, so those exist before the network client, repositories and session are created.
 * One AppNetworkClient, backed by the shared renewal center, is handed to both repositories and to
 * AppSession. Analytics lifecycle hooks are attached only when start() is called.
 */
package com.belnorel.app.core

import android.app.Application

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsLifecycle
import com.belnorel.app.core.api.CoreToolRepository
import com.belnorel.app.core.cache.HomeFeedCache
import com.belnorel.app.core.cache.RemoteImageStore
import com.belnorel.app.core.fortune.FortuneSummaryStore
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.ChineseScriptSessionHooks
import com.belnorel.app.core.network.AnonymousSessionRenewalCenter
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.network.AppURLSession
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.session.AppInstallationIdentity
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.AppSessionHooks
import com.belnorel.app.core.session.EncryptedCredentialStore
import com.belnorel.app.feature.ask.AskStorage
import com.belnorel.app.feature.ask.registerAskSymbols
import com.belnorel.app.feature.biography.archive.ProfileArchivePreloadCache
import com.belnorel.app.feature.biography.archive.ProfileArchiveRepository
import com.belnorel.app.feature.profile.CoreHomeTimelineRepository
import com.belnorel.app.feature.profile.HomeTimelineRepository
import com.belnorel.app.feature.tools.homearrangement.YangzhaiPlanImageCache
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AppContainer(val application: Application) {

    // 应用级协程作用域（主线程派发）
    val mainScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // 用户偏好
    val preferences: AppPreferences = AppPreferences.install(application).also {
        // 安装安全凭据存储
        AppInstallationIdentity.setStore(EncryptedCredentialStore(application))

        // 安装 HTTP 磁盘响应缓存
        AppURLSession.installCacheDirectory(application.cacheDir)

        // 安装埋点
        Analytics.install(application)

        // 安装远程图片磁盘缓存
        RemoteImageStore.install(application)

        // 安装首页 feed 磁盘缓存
        HomeFeedCache.install(application.cacheDir)
        // 安装阳宅平面图缓存
        YangzhaiPlanImageCache.install(application)

        // 安装合盘档案 Store
        RelationshipPairStore.shared.install(application.cacheDir)

        // 安装档案预加载缓存
        ProfileArchivePreloadCache.shared.install(application.cacheDir)

        // 安装问灵本地存储并注册符号
        AskStorage.install(application.filesDir, application.cacheDir)
        registerAskSymbols()

        // 安装中文简繁呈现
        ChineseScript.install(application, it)
    }

    // 匿名会话续期中心
    val renewalCenter: AnonymousSessionRenewalCenter = AnonymousSessionRenewalCenter.shared

    // 统一网络链路
    val networkClient: AppNetworkClient = AppNetworkClient(renewalCenter)

    // 核心工具仓
    val coreToolRepository: CoreToolRepository = CoreToolRepository(networkClient)

    // 首页时间线仓
    val homeTimelineRepository: HomeTimelineRepository = CoreHomeTimelineRepository(networkClient)

    // 今日运势缓存
    val fortuneSummaryStore: FortuneSummaryStore = FortuneSummaryStore.shared

    // 会话钩子与登录会话
    val appSessionHooks: AppSessionHooks = AppSessionHooks(
        ProfileArchiveRepository.shared,
        chineseScript = ChineseScriptSessionHooks,
    )
    /**
     * Declared last because Kotlin runs property initializers top to bottom; moving it above
     * networkClient or renewalCenter would pass null into AppSession. It shares its renewal center
     * with networkClient.
     */
    val appSession: AppSession = AppSession(networkClient, appSessionHooks, mainScope,
        renewalCenter = renewalCenter, fortuneSummaryStore = fortuneSummaryStore)

    // 埋点：挂载应用生命周期并上报启动
    fun start() {
        // The constructor does not call start(), so the owner must call it to attach lifecycle
        // tracking before the launch event is reported.
        AnalyticsLifecycle.attach(application)
        AnalyticsLifecycle.appDidLaunch()
    }
}
