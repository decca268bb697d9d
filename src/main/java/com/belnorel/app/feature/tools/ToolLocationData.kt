package com.belnorel.app.feature.tools

import java.time.Instant
import java.time.ZoneOffset
import kotlin.math.roundToLong
import kotlin.math.sin

/**
 * Provinces and cities offered by the birth-place wheels (create profile, biography intake, naming), with each
 * city's longitude for true solar time. Beijing time is the mean time of 120°E.
 */
object ToolLocationData {

    /** Longitude used for a place; [isCityLevel] is false when only the province was known. */
    data class LongitudeResolution(val longitude: Double, val isCityLevel: Boolean)

    // Province → (city, longitude °E). A province's first city is its capital and stands in for unknown cities.
    private val table: List<Pair<String, List<Pair<String, Double>>>> = listOf(
        "北京" to listOf("北京" to 116.41),
        "天津" to listOf("天津" to 117.20),
        "上海" to listOf("上海" to 121.47),
        "重庆" to listOf("重庆" to 106.55, "万州" to 108.41),
        "河北" to listOf("石家庄" to 114.51, "唐山" to 118.18, "保定" to 115.46, "邯郸" to 114.54, "秦皇岛" to 119.60, "张家口" to 114.89),
        "山西" to listOf("太原" to 112.55, "大同" to 113.30, "运城" to 111.01, "长治" to 113.12),
        "内蒙古" to listOf("呼和浩特" to 111.75, "包头" to 109.84, "赤峰" to 118.89, "呼伦贝尔" to 119.77),
        "辽宁" to listOf("沈阳" to 123.43, "大连" to 121.61, "鞍山" to 122.99, "丹东" to 124.35),
        "吉林" to listOf("长春" to 125.32, "吉林" to 126.55, "延边" to 129.51),
        "黑龙江" to listOf("哈尔滨" to 126.53, "齐齐哈尔" to 123.92, "大庆" to 125.10, "牡丹江" to 129.63),
        "江苏" to listOf("南京" to 118.80, "苏州" to 120.59, "无锡" to 120.31, "常州" to 119.97, "徐州" to 117.28, "南通" to 120.89, "扬州" to 119.41),
        "浙江" to listOf("杭州" to 120.16, "宁波" to 121.55, "温州" to 120.70, "绍兴" to 120.58, "嘉兴" to 120.76, "金华" to 119.65),
        "安徽" to listOf("合肥" to 117.23, "芜湖" to 118.43, "安庆" to 117.06, "黄山" to 118.34),
        "福建" to listOf("福州" to 119.30, "厦门" to 118.09, "泉州" to 118.68, "漳州" to 117.65),
        "江西" to listOf("南昌" to 115.86, "九江" to 116.00, "赣州" to 114.93, "景德镇" to 117.18),
        "山东" to listOf("济南" to 117.12, "青岛" to 120.38, "烟台" to 121.45, "潍坊" to 119.16, "临沂" to 118.36, "济宁" to 116.59),
        "河南" to listOf("郑州" to 113.63, "洛阳" to 112.45, "开封" to 114.31, "南阳" to 112.53, "新乡" to 113.93),
        "湖北" to listOf("武汉" to 114.31, "宜昌" to 111.29, "襄阳" to 112.14, "荆州" to 112.24),
        "湖南" to listOf("长沙" to 112.94, "株洲" to 113.13, "衡阳" to 112.57, "岳阳" to 113.13, "常德" to 111.70),
        "广东" to listOf("广州" to 113.26, "深圳" to 114.06, "珠海" to 113.58, "佛山" to 113.12, "东莞" to 113.75, "汕头" to 116.68, "湛江" to 110.36),
        "广西" to listOf("南宁" to 108.37, "桂林" to 110.29, "柳州" to 109.41, "北海" to 109.12),
        "海南" to listOf("海口" to 110.20, "三亚" to 109.51),
        "四川" to listOf("成都" to 104.07, "绵阳" to 104.68, "宜宾" to 104.64, "南充" to 106.11, "泸州" to 105.44),
        "贵州" to listOf("贵阳" to 106.63, "遵义" to 106.93, "六盘水" to 104.83),
        "云南" to listOf("昆明" to 102.83, "大理" to 100.27, "丽江" to 100.23, "曲靖" to 103.80),
        "西藏" to listOf("拉萨" to 91.11, "日喀则" to 88.88, "林芝" to 94.36),
        "陕西" to listOf("西安" to 108.94, "宝鸡" to 107.24, "咸阳" to 108.71, "延安" to 109.49, "汉中" to 107.02),
        "甘肃" to listOf("兰州" to 103.83, "天水" to 105.72, "酒泉" to 98.49),
        "青海" to listOf("西宁" to 101.78, "海东" to 102.10),
        "宁夏" to listOf("银川" to 106.23, "石嘴山" to 106.38),
        "新疆" to listOf("乌鲁木齐" to 87.62, "喀什" to 75.99, "伊犁" to 81.32, "克拉玛依" to 84.89),
        "香港" to listOf("香港" to 114.17),
        "澳门" to listOf("澳门" to 113.54),
        "台湾" to listOf("台北" to 121.56, "高雄" to 120.31, "台中" to 120.68),
    )

    val provinces: List<String> = table.map { it.first }

    /** Cities of a province; empty for an unknown province. */
    fun cities(province: String): List<String> =
        table.firstOrNull { it.first == province }?.second.orEmpty().map { it.first }

    /** The city's own longitude, else its province capital's, else Beijing time's 120°E. */
    fun longitudeResolution(province: String, city: String): LongitudeResolution {
        val entries = table.firstOrNull { it.first == province }?.second.orEmpty()
        entries.firstOrNull { it.first == city }?.let { return LongitudeResolution(it.second, true) }
        return LongitudeResolution(entries.firstOrNull()?.second ?: 120.0, false)
    }

    /** Clock time (Beijing time) → true solar time: longitude offset plus the equation of time. */
    fun trueSolarDate(date: Instant, province: String, city: String): Instant =
        date.plusSeconds(offsetSeconds(date, province, city))

    /** True solar time → the clock time it was converted from. */
    fun originalClockDate(date: Instant, province: String, city: String): Instant =
        date.minusSeconds(offsetSeconds(date, province, city))

    private fun offsetSeconds(date: Instant, province: String, city: String): Long {
        val longitude = longitudeResolution(province, city).longitude
        // 4 minutes per degree east of 120°E.
        val longitudeMinutes = (longitude - 120.0) * 4.0
        val dayOfYear = date.atOffset(ZoneOffset.ofHours(8)).dayOfYear
        val b = Math.toRadians(360.0 / 365.0 * (dayOfYear - 81))
        val equationMinutes = 9.87 * sin(2 * b) - 7.53 * kotlin.math.cos(b) - 1.5 * sin(b)
        return ((longitudeMinutes + equationMinutes) * 60.0).roundToLong()
    }
}
