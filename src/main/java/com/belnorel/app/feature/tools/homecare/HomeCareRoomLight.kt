/*
 * Buckets how many days ago a room was last lit into four levels, from Today at 1.0 down to None
 * at 0.0; negative counts also mean Today.
 */
package com.belnorel.app.feature.tools.homecare

// 四档房间光度
enum class HomeCareRoomLight(val level: Double) {
    Today(1.0),
    Recent(0.55),
    Faint(0.26),
    None(0.0);

    companion object {
        // 距今天数映射：<=0=今天亮、1-3天=半亮、4-10天=薄亮、其余或无记录=熄灯
        fun from(daysAgo: Int?): HomeCareRoomLight = when {
            daysAgo == null -> None
            daysAgo <= 0 -> Today
            daysAgo in 1..3 -> Recent
            daysAgo in 4..10 -> Faint
            else -> None
        }
    }
}
