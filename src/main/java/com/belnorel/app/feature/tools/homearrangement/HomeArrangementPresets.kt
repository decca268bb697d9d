/*
 * Derives display data from a house response: a bundled floor-plan asset name for local example
 * houses, a fixed thumbnail crop rectangle chosen by exact id match, and the archive list subtitle
 * built from the city, bedroom count and layout title.
 */
package com.belnorel.app.feature.tools.homearrangement

/** 本地案例宅：取 id 中最后一个 'h' 之后的数字作资源名 `home_plan_beijing_<n>`；否则 null */
val YangzhaiHouseResponse.floorPlanAssetName: String?
    get() {
        if (!isLocalExample) return null
        // Splitting on every 'h' also splits letters inside the id; for "preview-house-h07" the
        // pieces are "preview-", "ouse-" and "07", so the suffix is "07".
        val suffix = id.split('h').lastOrNull { it.isNotEmpty() } ?: return null
        // The suffix must parse as an integer but is used unchanged, so "07" yields
        // "home_plan_beijing_07"; an id ending in 'h' falls back to an earlier, non-numeric piece
        // and returns null.
        if (suffix.toIntOrNull() == null) return null
        return "home_plan_beijing_$suffix"
    }

/**
 * 只用于归档封面缩略图的裁剪区域。
 * 单位是归一化 [x, y, width, height]；null=使用整张图。
 */
val YangzhaiHouseResponse.floorPlanArchivePreviewCrop: HomeNormalizedRect?
    get() = when (id) {
        "preview-house-h01" -> HomeNormalizedRect(0.315, 0.145, 0.370, 0.715)
        "preview-house-h02" -> HomeNormalizedRect(0.205, 0.215, 0.590, 0.580)
        "preview-house-h03" -> HomeNormalizedRect(0.345, 0.185, 0.310, 0.635)
        "preview-house-h04" -> HomeNormalizedRect(0.325, 0.145, 0.355, 0.720)
        "preview-house-h05" -> HomeNormalizedRect(0.320, 0.150, 0.365, 0.710)
        "preview-house-h06" -> HomeNormalizedRect(0.212, 0.235, 0.580, 0.545)
        "preview-house-h07" -> HomeNormalizedRect(0.405, 0.055, 0.190, 0.905)
        "preview-house-h08" -> HomeNormalizedRect(0.315, 0.125, 0.375, 0.765)
        "preview-house-h09" -> HomeNormalizedRect(0.315, 0.095, 0.370, 0.815)
        "preview-house-h10" -> HomeNormalizedRect(0.245, 0.080, 0.520, 0.850)
        "preview-house-h11" -> HomeNormalizedRect(0.345, 0.045, 0.305, 0.915)
        "preview-house-h12" -> HomeNormalizedRect(0.200, 0.080, 0.610, 0.840)
        "preview-house-h13" -> HomeNormalizedRect(0.270, 0.080, 0.470, 0.860)
        else -> null
    }

/** 归档列表副标题 `"<城市> · <n>室 · <户型>"` */
val YangzhaiHouseResponse.archiveListSubtitle: String get() = "$cityName · ${bedroomCount}室 · ${layoutShape.title}"
