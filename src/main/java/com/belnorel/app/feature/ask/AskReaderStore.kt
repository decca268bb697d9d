/*
 * Keeps an id-keyed cache of card details and a set of ids whose last fetch failed, both exposed
 * as StateFlows. load starts at most one fetch per id at a time, tracked in a plain HashSet.
 * prefetch runs load over the window from AskReaderLogic.prefetchRange. Calling load again on a
 * failed id clears its failed mark and retries.
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.session.UserSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 阅读器用的按 id 共享详情缓存:维护 id→AskCardDetail 与去重加载,
 * 供当前页 load 与邻页 prefetch 共同填充同一缓存。
 */
class AskReaderStore(
    private val scope: CoroutineScope,
    private val fetch: suspend (String, UserSession?) -> AskCardDetail = { id, s ->
        AppNetworkClient().fetchAskCardDetail(id, s)
    },
) {
    private val _details = MutableStateFlow<Map<String, AskCardDetail>>(emptyMap())
    val details: StateFlow<Map<String, AskCardDetail>> = _details.asStateFlow()

    private val _failed = MutableStateFlow<Set<String>>(emptySet())
    val failed: StateFlow<Set<String>> = _failed.asStateFlow()

    private val loading = HashSet<String>()

    /** 加载单条详情(已缓存/在飞则跳过);取消不登记失败。 */
    fun load(id: String, session: UserSession?) {
        if (_details.value[id] != null || loading.contains(id)) return
        loading.add(id)
        // Clear the old failure before the retry, so observers stop showing an error while this
        // fetch runs.
        _failed.value = _failed.value - id
        scope.launch {
            try {
                val detail = fetch(id, session)
                _details.value = _details.value + (id to detail)
            } catch (c: CancellationException) {
                loading.remove(id)
                throw c
            } catch (e: Exception) {
                _failed.value = _failed.value + id
            }
            // Reached after success or an ordinary failure, so the id can be fetched again later.
            loading.remove(id)
        }
    }

    /** 邻页预取:index−1..index+2(边界 clamp),已缓存/在飞自动跳过。 */
    fun prefetch(cards: List<AskCard>, index: Int, session: UserSession?) {
        AskReaderLogic.prefetchRange(index, cards.size).forEach { load(cards[it].id, session) }
    }
}
