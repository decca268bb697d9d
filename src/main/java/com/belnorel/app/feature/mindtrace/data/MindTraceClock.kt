/*
 * Supplies the current instant and the local calendar date through a replaceable nowProvider and
 * zone, so tests can pin time.
 */
package com.belnorel.app.feature.mindtrace.data

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * 域层时钟:提供"当前时刻"与"今日"。
 *
 * 测试时 set `nowProvider` 重置。
 */
object MindTraceClock {

    /** 默认时区:本机;可由调用方注入测试用时区。 */
    @Volatile
    var zone: ZoneId = ZoneId.systemDefault()

    /** 返回当前时刻,默认 Instant.now();测试可替换为定点时刻。 */
    @Volatile
    var nowProvider: () -> Instant = { Instant.now() }

    /**
     * today and startOfDay read this provider and zone, so replacing either one shifts every
     * derived date.
     */
    fun now(): Instant = nowProvider()

    /** 今日(本地日历)。 */
    fun today(): LocalDate = now().atZone(zone).toLocalDate()

    /** 给定时刻在本地时区所在的日历日。 */
    fun startOfDay(instant: Instant = now()): LocalDate =
        instant.atZone(zone).toLocalDate()
}
