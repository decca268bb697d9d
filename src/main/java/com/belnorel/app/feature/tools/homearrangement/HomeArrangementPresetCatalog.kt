/*
 * Builds a fixed catalog of thirteen preset apartment records and turns any one of them into a
 * traditional interior-layout reference response. The `houses` list is filled once, when the
 * object is initialised, from the private `house` and `item` builders. `reference` then combines
 * four sources: a per-id analysis profile (or a generic fallback), an orientation derived from the
 * facing sector, eight compass-sector entries, and grouped key-space facts. The private `when`
 * tables (`opposite`, `mountain`, `trigram`, `palaceInfo`) translate compass sectors into labels.
 * Nothing here is mutable, so every call to `reference` with the same house yields the same
 * content.
 */
package com.belnorel.app.feature.tools.homearrangement

import java.util.Locale

/**
 * Properties initialise in declaration order, so `houses` is built before `analysisProfiles`. This
 * is harmless because building `houses` only calls `house` and `item`, and `analysisProfiles` is
 * read only inside `reference`, after initialisation has finished.
 */
object HomeArrangementPresetCatalog {
    /**
     * The range is fixed at 1..13, so list position is index minus one and ids run from
     * "preview-house-h01" to "preview-house-h13". Index 13 is the only value that reaches the
     * `else` branch; it is also the only preset built with `primary = true`. The bedroom count is
     * passed separately rather than counted from the items. For example, house 1 passes 2 and has
     * one primaryBedroom item plus one bedroom item.
     */
    val houses: List<YangzhaiHouseResponse> = (1..13).map { index ->
        when (index) {
            // House 1 has no mainDoor item, so `keySpaceReferences` emits no entrance group for
            // it. Its facing south gives sitting north through `opposite`.
            1 -> house(
                index = index,
                shape = HomeLayoutShape.lShape,
                facing = HomeDirection.south,
                bedrooms = 2,
                area = 54.8,
                items = listOf(
                    item(index, HomeLayoutKind.livingRoom, "西北客厅", HomeDirection.northwest, "约 6.2㎡，公共明堂偏小"),
                    item(index, HomeLayoutKind.primaryBedroom, "南向主卧", HomeDirection.south, "连接南向阳台"),
                    item(index, HomeLayoutKind.bedroom, "北侧卧室", HomeDirection.north),
                    item(index, HomeLayoutKind.kitchen, "北侧厨房", HomeDirection.north),
                    item(index, HomeLayoutKind.bathroom, "北侧卫生间", HomeDirection.north),
                    item(index, HomeLayoutKind.balcony, "南向阳台", HomeDirection.south),
                ),
            )
            // Facing east makes the sitting sector west. The living room sits in the center
            // sector, which `sectorReferences` never visits, so that item appears only in the
            // key-space facts.
            2 -> house(
                index = index,
                shape = HomeLayoutShape.irregular,
                facing = HomeDirection.east,
                bedrooms = 2,
                area = 72.6,
                items = listOf(
                    item(index, HomeLayoutKind.mainDoor, "西侧入户", HomeDirection.west),
                    item(index, HomeLayoutKind.livingRoom, "中央客厅", HomeDirection.center, "公共空间较宽"),
                    item(index, HomeLayoutKind.primaryBedroom, "东侧主卧", HomeDirection.east),
                    item(index, HomeLayoutKind.bedroom, "东南卧室", HomeDirection.southeast),
                    item(index, HomeLayoutKind.kitchen, "北侧厨房", HomeDirection.north),
                    item(index, HomeLayoutKind.bathroom, "北侧卫生间", HomeDirection.north),
                    item(index, HomeLayoutKind.balcony, "东向双阳台", HomeDirection.east, "主要承接晨间采光"),
                ),
            )
            // This is the only preset with `bedrooms = 1`. It has no mainDoor item, so four
            // key-space groups result: living room, bedroom, kitchen and bathroom.
            3 -> house(
                index = index,
                shape = HomeLayoutShape.long,
                facing = HomeDirection.south,
                bedrooms = 1,
                area = 43.2,
                items = listOf(
                    item(index, HomeLayoutKind.livingRoom, "西北客厅", HomeDirection.northwest, "公共区域采光偏弱"),
                    item(index, HomeLayoutKind.primaryBedroom, "南向卧室", HomeDirection.south),
                    item(index, HomeLayoutKind.kitchen, "西南厨房", HomeDirection.southwest),
                    item(index, HomeLayoutKind.bathroom, "北侧卫生间", HomeDirection.north),
                    item(index, HomeLayoutKind.balcony, "南向阳台", HomeDirection.south),
                ),
            )
            // There is no livingRoom item; the hall is tagged `other`. The living-room key-space
            // group is therefore dropped for this house, even though its analysis profile still
            // opens with a livingRoom action.
            4 -> house(
                index = index,
                shape = HomeLayoutShape.long,
                facing = HomeDirection.south,
                bedrooms = 2,
                area = 56.4,
                items = listOf(
                    item(index, HomeLayoutKind.mainDoor, "东侧入户", HomeDirection.east),
                    item(index, HomeLayoutKind.primaryBedroom, "南向主卧", HomeDirection.south),
                    item(index, HomeLayoutKind.bedroom, "北侧卧室", HomeDirection.north),
                    item(index, HomeLayoutKind.kitchen, "东侧厨房", HomeDirection.east),
                    item(index, HomeLayoutKind.bathroom, "东侧卫生间", HomeDirection.east),
                    item(index, HomeLayoutKind.balcony, "南向阳台", HomeDirection.south),
                    item(index, HomeLayoutKind.other, "东侧门厅与过道", HomeDirection.east, "通道较长，缺少独立客厅"),
                ),
            )
            // Like house 1, this is an L-shaped south-facing preset with no mainDoor item. The
            // kitchen, bathroom and one bedroom all share the north sector, so that sector entry
            // reports three ids.
            5 -> house(
                index = index,
                shape = HomeLayoutShape.lShape,
                facing = HomeDirection.south,
                bedrooms = 2,
                area = 51.9,
                items = listOf(
                    item(index, HomeLayoutKind.livingRoom, "西北客厅", HomeDirection.northwest, "约 5.4㎡，明堂承气能力有限"),
                    item(index, HomeLayoutKind.primaryBedroom, "南向大卧室", HomeDirection.south),
                    item(index, HomeLayoutKind.bedroom, "北侧卧室", HomeDirection.north),
                    item(index, HomeLayoutKind.kitchen, "北侧厨房", HomeDirection.north),
                    item(index, HomeLayoutKind.bathroom, "北侧卫生间", HomeDirection.north),
                    item(index, HomeLayoutKind.balcony, "南向阳台", HomeDirection.south),
                ),
            )
            // Three bedroom-kind items (one primaryBedroom, two bedroom) all land in the single
            // bedroom key-space group, giving three facts. There is no livingRoom item, so that
            // group is skipped.
            6 -> house(
                index = index,
                shape = HomeLayoutShape.irregular,
                facing = HomeDirection.east,
                bedrooms = 3,
                area = 75.8,
                items = listOf(
                    item(index, HomeLayoutKind.mainDoor, "西侧入户", HomeDirection.west),
                    item(index, HomeLayoutKind.primaryBedroom, "东南卧室", HomeDirection.southeast),
                    item(index, HomeLayoutKind.bedroom, "东北卧室", HomeDirection.northeast),
                    item(index, HomeLayoutKind.bedroom, "北侧卧室", HomeDirection.north),
                    item(index, HomeLayoutKind.kitchen, "西南厨房", HomeDirection.southwest),
                    item(index, HomeLayoutKind.bathroom, "西南卫生间", HomeDirection.southwest),
                    item(index, HomeLayoutKind.balcony, "东向双阳台", HomeDirection.east, "三卧得晨光，公共厅堂不明确"),
                ),
            )
            // The two balcony items share a kind, but their names differ, so the name hash in
            // `item` still gives them distinct ids. The center-sector living room is again absent
            // from the sector list.
            7 -> house(
                index = index,
                shape = HomeLayoutShape.long,
                facing = HomeDirection.south,
                bedrooms = 2,
                area = 62.7,
                items = listOf(
                    item(index, HomeLayoutKind.livingRoom, "中部起居区", HomeDirection.center, "长轴中部公共区域"),
                    item(index, HomeLayoutKind.primaryBedroom, "南侧卧室", HomeDirection.south),
                    item(index, HomeLayoutKind.bedroom, "北侧卧室", HomeDirection.north),
                    item(index, HomeLayoutKind.kitchen, "中东厨房", HomeDirection.east),
                    item(index, HomeLayoutKind.bathroom, "中东卫生间", HomeDirection.east),
                    item(index, HomeLayoutKind.balcony, "南向阳台", HomeDirection.south),
                    item(index, HomeLayoutKind.balcony, "北向阳台", HomeDirection.north, "南北两端开口形成长轴气路"),
                ),
            )
            // This is the only north-facing preset: `opposite(north)` gives a south sitting
            // sector, and `trigram` is keyed on that sitting sector.
            8 -> house(
                index = index,
                shape = HomeLayoutShape.regular,
                facing = HomeDirection.north,
                bedrooms = 2,
                area = 78.4,
                items = listOf(
                    item(index, HomeLayoutKind.mainDoor, "南侧入户", HomeDirection.south),
                    item(index, HomeLayoutKind.livingRoom, "北向大客厅", HomeDirection.north, "公共明堂开阔"),
                    item(index, HomeLayoutKind.primaryBedroom, "东侧卧室", HomeDirection.east),
                    item(index, HomeLayoutKind.bedroom, "西侧卧室", HomeDirection.west),
                    item(index, HomeLayoutKind.kitchen, "南侧厨房", HomeDirection.south),
                    item(index, HomeLayoutKind.bathroom, "南侧卫生间", HomeDirection.south),
                    item(index, HomeLayoutKind.balcony, "北向阳台", HomeDirection.north, "主体轮廓方整，主要气口朝北"),
                ),
            )
            // The diningTable kind belongs to no KeySpaceGroup, so the east dining item is
            // reported only through the east sector entry.
            9 -> house(
                index = index,
                shape = HomeLayoutShape.regular,
                facing = HomeDirection.south,
                bedrooms = 3,
                area = 89.6,
                items = listOf(
                    item(index, HomeLayoutKind.mainDoor, "东侧入户", HomeDirection.east),
                    item(index, HomeLayoutKind.diningTable, "东侧餐厅", HomeDirection.east, "入户后较快进入餐区"),
                    item(index, HomeLayoutKind.primaryBedroom, "南向主卧", HomeDirection.south),
                    item(index, HomeLayoutKind.bedroom, "南向次卧", HomeDirection.south),
                    item(index, HomeLayoutKind.bedroom, "北侧卧室", HomeDirection.north),
                    item(index, HomeLayoutKind.kitchen, "东北开放厨房", HomeDirection.northeast),
                    item(index, HomeLayoutKind.bathroom, "中西卫生间", HomeDirection.west),
                    item(index, HomeLayoutKind.balcony, "南侧双阳台", HomeDirection.south),
                ),
            )
            // Three items share no sector here, but the kitchen and a bedroom both sit in the
            // northwest, so that sector reports two ids.
            10 -> house(
                index = index,
                shape = HomeLayoutShape.irregular,
                facing = HomeDirection.south,
                bedrooms = 3,
                area = 78.3,
                items = listOf(
                    item(index, HomeLayoutKind.mainDoor, "北侧入户", HomeDirection.north),
                    item(index, HomeLayoutKind.livingRoom, "中央客厅", HomeDirection.center, "约 7.6㎡，位置偏内"),
                    item(index, HomeLayoutKind.primaryBedroom, "南向主卧", HomeDirection.south),
                    item(index, HomeLayoutKind.bedroom, "南向次卧", HomeDirection.south),
                    item(index, HomeLayoutKind.bedroom, "西北卧室", HomeDirection.northwest),
                    item(index, HomeLayoutKind.kitchen, "西北厨房", HomeDirection.northwest),
                    item(index, HomeLayoutKind.bathroom, "东北卫生间", HomeDirection.northeast),
                    item(index, HomeLayoutKind.balcony, "南向阳台", HomeDirection.south),
                ),
            )
            // Worked example: the north sector holds both the diningTable and kitchen items, so
            // `sectorReferences` gives it two ids and the "2 处空间" text. A single bathroom item
            // stands for two bathrooms, because the group counts items, not rooms.
            11 -> house(
                index = index,
                shape = HomeLayoutShape.irregular,
                facing = HomeDirection.south,
                bedrooms = 3,
                area = 132.1,
                items = listOf(
                    item(index, HomeLayoutKind.mainDoor, "西北入户", HomeDirection.northwest),
                    item(index, HomeLayoutKind.livingRoom, "中央大客厅", HomeDirection.center, "约 40.6㎡，东侧连续采光"),
                    item(index, HomeLayoutKind.diningTable, "北侧餐厅", HomeDirection.north),
                    item(index, HomeLayoutKind.primaryBedroom, "南向主卧", HomeDirection.south),
                    item(index, HomeLayoutKind.bedroom, "南向次卧", HomeDirection.south),
                    item(index, HomeLayoutKind.bedroom, "东北房间", HomeDirection.northeast, "图纸标注未拍摄，功能待确认"),
                    item(index, HomeLayoutKind.kitchen, "北侧厨房", HomeDirection.north),
                    item(index, HomeLayoutKind.bathroom, "双卫生间", HomeDirection.east),
                    item(index, HomeLayoutKind.balcony, "南向大阳台", HomeDirection.south),
                ),
            )
            // The mainDoor and kitchen items both fall in the northwest sector. The two bedroom
            // items carry "A"/"B" suffixes, so their names, and therefore their ids, differ.
            12 -> house(
                index = index,
                shape = HomeLayoutShape.lShape,
                facing = HomeDirection.south,
                bedrooms = 3,
                area = 119.2,
                items = listOf(
                    item(index, HomeLayoutKind.mainDoor, "西北门厅", HomeDirection.northwest),
                    item(index, HomeLayoutKind.livingRoom, "南向大客厅", HomeDirection.south, "约 34.5㎡，直接承接南向采光"),
                    item(index, HomeLayoutKind.primaryBedroom, "东南主卧", HomeDirection.southeast),
                    item(index, HomeLayoutKind.bedroom, "北侧卧室 A", HomeDirection.north),
                    item(index, HomeLayoutKind.bedroom, "东北卧室 B", HomeDirection.northeast),
                    item(index, HomeLayoutKind.kitchen, "西北厨房", HomeDirection.northwest),
                    item(index, HomeLayoutKind.bathroom, "北侧双卫生间", HomeDirection.north),
                    item(index, HomeLayoutKind.balcony, "东南阳台", HomeDirection.southeast),
                ),
            )
            else -> house(
                index = index,
                shape = HomeLayoutShape.regular,
                facing = HomeDirection.south,
                bedrooms = 3,
                area = 102.7,
                primary = true,
                items = listOf(
                    item(index, HomeLayoutKind.mainDoor, "西北入户门厅", HomeDirection.northwest, "约 8.7㎡，入户后先收再放"),
                    item(index, HomeLayoutKind.livingRoom, "东侧客厅", HomeDirection.east, "约 21.4㎡，位于公共中心"),
                    item(index, HomeLayoutKind.primaryBedroom, "东北主卧", HomeDirection.northeast),
                    item(index, HomeLayoutKind.bedroom, "西南卧室 B", HomeDirection.southwest, "连接南向阳台"),
                    item(index, HomeLayoutKind.bedroom, "东南卧室 C", HomeDirection.southeast),
                    item(index, HomeLayoutKind.kitchen, "东侧厨房", HomeDirection.east),
                    item(index, HomeLayoutKind.bathroom, "西侧卫生间", HomeDirection.west),
                    item(index, HomeLayoutKind.balcony, "南向阳台", HomeDirection.south),
                ),
            )
        }
    }

    /**
     * This is a linear search over the thirteen presets that returns null when no preset has the
     * given id. Ids must use the exact format produced by the private `house` builder.
     */
    fun house(id: String): YangzhaiHouseResponse? = houses.firstOrNull { it.id == id }

    /**
     * Produces the full reference response for one house. Only `house.id` selects the profile, and
     * everything else is derived from the house's fields. The house does not have to come from
     * this catalog.
     */
    fun reference(house: YangzhaiHouseResponse): YangzhaiReferenceResponse {
        // All thirteen catalog ids have profiles, so the single-action fallback applies only to a
        // house whose id is missing from `analysisProfiles`.
        val analysis = analysisProfiles[house.id] ?: AnalysisProfile(
            summary = "宅档资料已形成基础内局参考",
            actions = listOf(
                PresetAction(
                    title = "核对关键空间",
                    reason = "继续确认门、厅、寝、灶的实际位置",
                    kind = HomeLayoutKind.other,
                ),
            ),
        )
        // This is null when the facing sector is center or unknown. In that case the first basis
        // item falls back to its "朝向待核" label instead of the sitting/facing label.
        val orientation = orientationReference(house)
        // All constructor arguments from here on are positional, so their order must match the
        // response constructor's parameter order exactly. The readiness level is always
        // "measured", whatever the house contains.
        return YangzhaiReferenceResponse(
            house,
            YangzhaiReadiness(
                level = "measured",
                missingFields = house.missingFields,
                message = analysis.summary,
            ),
            orientation,
            null,
            listOf(
                YangzhaiBasisItem("fixed", "户型图北向与八方", house.facingSector.title, orientation?.sittingFacingLabel ?: "朝向待核", "随宅档复核"),
                YangzhaiBasisItem("fixed", "空间档案", "${house.layoutItems.size} 个空间落点", "门、厅、寝、灶与阳台", "随户型维护"),
            ),
            sectorReferences(house),
            keySpaceReferences(house),
            analysis.actions.mapIndexed { actionIndex, action ->
                YangzhaiPriorityAction(
                    id = "${house.id}-action-$actionIndex",
                    priority = if (actionIndex == 0) "high" else "medium",
                    spaceKind = action.kind,
                    title = action.title,
                    reason = action.reason,
                    actions = actionSteps(action.kind),
                    referenceType = "traditionalInterior",
                )
            },
            YangzhaiPersonalReference(
                profileIds = emptyList(),
                profileNames = emptyList(),
                summary = "可继续关联常住者，记录每个人主要使用的卧室与工作空间。",
            ),
            emptyList(),
            emptyList(),
            emptyList(),
            null,
            null,
            null,
            null,
            listOf("承重、水电、燃气、消防与防滑要求优先于空间布置"),
            "beijing-layout-v1",
            "当前依据户型图北向、房间关系与传统阳宅内形法整理；精确坐向、外局与时间盘仍需实测资料。",
        )
    }

    /**
     * Every preset shares the same city, residence type, heading references, constant 72 and
     * missing-field list. Presets differ only in index, shape, facing, bedrooms, area, primary
     * flag and items. `Locale.ROOT` keeps the zero padding in ASCII digits under any default
     * locale, so index 7 becomes "h07" in both the id and the display name. The degree value is
     * always `facing.centerDegrees`, so it is always consistent with the stored facing sector.
     */
    private fun house(
        index: Int,
        shape: HomeLayoutShape,
        facing: HomeDirection,
        bedrooms: Int,
        area: Double,
        primary: Boolean = false,
        items: List<HomeLayoutItem>,
    ) = YangzhaiHouseResponse(
        "preview-house-h${"%02d".format(Locale.ROOT, index)}",
        "北京住宅 ${"%02d".format(Locale.ROOT, index)}",
        HomeResidenceType.apartment,
        "北京",
        "北京市",
        null,
        null,
        null,
        null,
        area,
        bedrooms,
        0,
        shape,
        facing.centerDegrees,
        facing,
        null,
        HomeDirection.unknown,
        HeadingReference.plan,
        null,
        null,
        HeadingReference.plan,
        null,
        null,
        emptyList(),
        items,
        72,
        listOf("periodYear", "mainDoorDirection", "residents", "externalForm"),
        primary,
        null,
        null,
    )

    /**
     * The id joins the padded index, `kind.rawValue` and the absolute name hash. The hash is
     * widened to Long first because `abs(Int.MIN_VALUE)` stays negative as an Int.
     * `String.hashCode` is fully specified, so ids are stable across runs. Two items with the same
     * kind and name in one house would receive the same id.
     */
    private fun item(
        index: Int,
        kind: HomeLayoutKind,
        name: String,
        sector: HomeDirection,
        note: String = "",
    ) = HomeLayoutItem(
        "h${"%02d".format(Locale.ROOT, index)}-${kind.rawValue}-${kotlin.math.abs(name.hashCode().toLong())}",
        kind,
        name,
        sector,
        null,
        null,
        emptyList(),
        note,
    )

    /**
     * Worked example: facing south yields sitting north, so the label joins `mountain(north)` and
     * `mountain(south)`, and the trigram comes from `trigram(north)`. The boundary warning is
     * never raised here.
     */
    private fun orientationReference(house: YangzhaiHouseResponse): YangzhaiOrientationReference? {
        // A center or unknown facing has no opposite direction to sit on. The method therefore
        // returns null, rather than building a label from placeholder mountains.
        if (house.facingSector == HomeDirection.unknown || house.facingSector == HomeDirection.center) return null
        // The sitting sector is always the opposite of the facing sector, and `opposite` never
        // returns center or unknown for the eight directions allowed past the guard above.
        val sittingSector = opposite(house.facingSector)
        return YangzhaiOrientationReference(
            facingDegrees = house.facingDegrees,
            facingSector = house.facingSector,
            facingMountain = mountain(house.facingSector),
            sittingDegrees = house.facingDegrees?.let { (it + 180) % 360 },
            sittingSector = sittingSector,
            sittingMountain = mountain(sittingSector),
            sittingFacingLabel = "坐${mountain(sittingSector)}向${mountain(house.facingSector)}",
            houseTrigram = trigram(sittingSector),
            boundaryWarning = false,
        )
    }

    /**
     * Emits exactly eight entries in a fixed clockwise order starting at north. Center is not in
     * the list, so items placed in the center sector (the living rooms of houses 2, 7, 10 and 11)
     * appear in no sector entry. Sector order in the response follows this list, not the item
     * order.
     */
    private fun sectorReferences(house: YangzhaiHouseResponse): List<YangzhaiSectorReference> =
        listOf(
            HomeDirection.north,
            HomeDirection.northeast,
            HomeDirection.east,
            HomeDirection.southeast,
            HomeDirection.south,
            HomeDirection.southwest,
            HomeDirection.west,
            HomeDirection.northwest,
        ).map { direction ->
            val palace = palaceInfo(direction)
            // Items are matched by sector equality and keep the house's item order. A sector with
            // no items gets an empty id list and the "尚待细化" text instead of a count.
            val relatedIds = house.layoutItems.filter { it.sector == direction }.map { it.id }
            YangzhaiSectorReference(
                sector = direction,
                palaceName = palace.name,
                fiveElement = palace.element,
                layoutItemIds = relatedIds,
                traditionalReference = listOf(if (relatedIds.isEmpty()) "该宫空间尚待细化" else "该宫已落 ${relatedIds.size} 处空间"),
                practicalChecks = palace.checks,
            )
        }

    /**
     * Groups the house's items into up to five key spaces. Each entry reports one fact per
     * matching item and the group's fixed actions.
     */
    private fun keySpaceReferences(house: YangzhaiHouseResponse): List<YangzhaiKeySpaceReference> {
        // The bedroom group matches four kinds but always reports itself as primaryBedroom. The
        // group order here fixes the order of the returned list.
        val groups = listOf(
            KeySpaceGroup(
                kinds = setOf(HomeLayoutKind.mainDoor),
                responseKind = HomeLayoutKind.mainDoor,
                title = "玄关与门气",
                actions = listOf("保持入口通畅", "核对门与窗是否直线贯通"),
            ),
            KeySpaceGroup(
                kinds = setOf(HomeLayoutKind.livingRoom),
                responseKind = HomeLayoutKind.livingRoom,
                title = "客厅与内明堂",
                actions = listOf("保留主要回旋面", "避免高柜截断采光和通道"),
            ),
            KeySpaceGroup(
                kinds = setOf(HomeLayoutKind.primaryBedroom, HomeLayoutKind.secondaryBedroom, HomeLayoutKind.childrenRoom, HomeLayoutKind.bedroom),
                responseKind = HomeLayoutKind.primaryBedroom,
                title = "卧室与静区",
                actions = listOf("床头靠实", "避开门厕直冲与强光直射"),
            ),
            KeySpaceGroup(
                kinds = setOf(HomeLayoutKind.kitchen),
                responseKind = HomeLayoutKind.kitchen,
                title = "厨房与灶位",
                actions = listOf("确认灶、水槽和门的关系", "先满足燃气与消防安全"),
            ),
            KeySpaceGroup(
                kinds = setOf(HomeLayoutKind.bathroom),
                responseKind = HomeLayoutKind.bathroom,
                title = "卫生间与湿区",
                actions = listOf("保持干燥通风", "减少湿气直临餐厅和卧室"),
            ),
        )
        // `mapNotNull` drops groups that match nothing. For example, house 4 has no livingRoom
        // item and returns four entries: door, bedrooms, kitchen and bathroom.
        return groups.mapNotNull { group ->
            val items = house.layoutItems.filter { it.kind in group.kinds }
            if (items.isEmpty()) return@mapNotNull null
            YangzhaiKeySpaceReference(
                kind = group.responseKind,
                title = group.title,
                facts = items.map { "${it.name}位于${it.sector.title}" },
                actions = group.actions,
            )
        }
    }

    /**
     * Gives two concrete steps per priority action, keyed only on the action's kind. Bathroom,
     * diningTable and `other` have no branch of their own, so they receive the generic
     * plan-checking steps.
     */
    private fun actionSteps(kind: HomeLayoutKind): List<String> =
        when (kind) {
            HomeLayoutKind.mainDoor -> listOf("保持门扇与通道完整", "用低柜或灯光建立入户层次")
            HomeLayoutKind.livingRoom -> listOf("保留连续公共活动面", "检查主要窗面与家具是否形成阻隔")
            // All four bedroom kinds share one step list, matching the way `keySpaceReferences`
            // merges them into one group.
            HomeLayoutKind.primaryBedroom,
            HomeLayoutKind.secondaryBedroom,
            HomeLayoutKind.childrenRoom,
            HomeLayoutKind.bedroom,
            -> listOf("核对床头靠实与门窗关系", "保持夜间安静和空气流动")
            HomeLayoutKind.kitchen -> listOf("核对灶、水槽、门与窗的位置", "先处理燃气、油烟和防滑")
            // Window and balcony actions share the opening-management steps. Several profiles use
            // the window kind even though no preset item has it.
            HomeLayoutKind.balcony,
            HomeLayoutKind.window,
            -> listOf("按季节管理开合与遮阳", "避免用高柜封死主要气口")
            else -> listOf("先在户型图上确认实际范围", "区分结构问题与可调整问题")
        }

    /**
     * There is no `else` branch, so the `when` names every HomeDirection entry. Adding a new
     * direction to the enum makes this function and the three tables below fail to compile until
     * each is extended.
     */
    private fun opposite(direction: HomeDirection): HomeDirection =
        when (direction) {
            HomeDirection.north -> HomeDirection.south
            HomeDirection.northeast -> HomeDirection.southwest
            HomeDirection.east -> HomeDirection.west
            HomeDirection.southeast -> HomeDirection.northwest
            HomeDirection.south -> HomeDirection.north
            HomeDirection.southwest -> HomeDirection.northeast
            HomeDirection.west -> HomeDirection.east
            HomeDirection.northwest -> HomeDirection.southeast
            // Center and unknown have no opposite, so both map to unknown.
            HomeDirection.center,
            HomeDirection.unknown,
            -> HomeDirection.unknown
        }

    /**
     * Maps the eight sectors to single-character labels used in the sitting/facing label and the
     * mountain fields. Center and unknown share the "待定" placeholder.
     */
    private fun mountain(direction: HomeDirection): String =
        when (direction) {
            HomeDirection.north -> "子"
            HomeDirection.northeast -> "艮"
            HomeDirection.east -> "卯"
            HomeDirection.southeast -> "巽"
            HomeDirection.south -> "午"
            HomeDirection.southwest -> "坤"
            HomeDirection.west -> "酉"
            HomeDirection.northwest -> "乾"
            HomeDirection.center,
            HomeDirection.unknown,
            -> "待定"
        }

    /**
     * Keyed on the sitting sector, not the facing one. It returns null only for center and
     * unknown, which `orientationReference` never passes.
     */
    private fun trigram(direction: HomeDirection): String? =
        when (direction) {
            HomeDirection.north -> "坎宅"
            HomeDirection.northeast -> "艮宅"
            HomeDirection.east -> "震宅"
            HomeDirection.southeast -> "巽宅"
            HomeDirection.south -> "离宅"
            HomeDirection.southwest -> "坤宅"
            HomeDirection.west -> "兑宅"
            HomeDirection.northwest -> "乾宅"
            HomeDirection.center,
            HomeDirection.unknown,
            -> null
        }

    /**
     * Supplies the palace name, element and two practical checks for each sector. The
     * center/unknown branch is never reached from `sectorReferences`, because that function passes
     * only the eight compass directions.
     */
    private fun palaceInfo(direction: HomeDirection): PalaceInfo =
        when (direction) {
            HomeDirection.north -> PalaceInfo("坎", "水", listOf("冬季风口", "湿度与保温"))
            HomeDirection.northeast -> PalaceInfo("艮", "土", listOf("空间转折", "收纳与安静"))
            HomeDirection.east -> PalaceInfo("震", "木", listOf("晨间采光", "开窗通风"))
            HomeDirection.southeast -> PalaceInfo("巽", "木", listOf("空气流动", "连续采光"))
            HomeDirection.south -> PalaceInfo("离", "火", listOf("冬季日照", "夏季遮阳"))
            HomeDirection.southwest -> PalaceInfo("坤", "土", listOf("空间完整", "家庭共用"))
            HomeDirection.west -> PalaceInfo("兑", "金", listOf("午后西晒", "隔热与眩光"))
            HomeDirection.northwest -> PalaceInfo("乾", "金", listOf("入口秩序", "厨房火源"))
            HomeDirection.center,
            HomeDirection.unknown,
            -> PalaceInfo("中", "土", listOf("保持清净", "减少重压"))
        }

    /**
     * One authored priority action. Its kind chooses the concrete steps through `actionSteps` and
     * is copied as the action's space kind.
     */
    private class PresetAction(
        val title: String,
        val reason: String,
        val kind: HomeLayoutKind,
    )

    /**
     * The summary becomes the readiness message. The position of each action in the list decides
     * its priority.
     */
    private class AnalysisProfile(
        val summary: String,
        val actions: List<PresetAction>,
    )

    /**
     * `kinds` selects the matching items, while `responseKind` is the single kind reported for the
     * whole group.
     */
    private class KeySpaceGroup(
        val kinds: Set<HomeLayoutKind>,
        val responseKind: HomeLayoutKind,
        val title: String,
        val actions: List<String>,
    )

    /**
     * Holds one compass sector's palace name, five-element label and practical checks, as copied
     * into each sector reference.
     */
    private class PalaceInfo(
        val name: String,
        val element: String,
        val checks: List<String>,
    )

    /**
     * Keys must match the id format produced by `house` exactly; an unmatched id silently falls
     * back to the generic profile. Each profile lists three actions, so each preset reference gets
     * one high-priority action and two medium ones, with ids ending "-action-0" to "-action-2".
     */
    private val analysisProfiles = mapOf(
        "preview-house-h01" to AnalysisProfile(
            summary = "南卧得阳，厅堂偏弱，西南宅形需重点复核",
            actions = listOf(
                PresetAction("强化公共明堂", "南向采光主要进入卧室，西北小客厅承气能力有限", HomeLayoutKind.livingRoom),
                PresetAction("复核西南缺角", "户型主体呈 L 形，西南坤位完整度不足", HomeLayoutKind.other),
                PresetAction("收束北侧水火区", "厨房与卫生间集中在北侧，应保持干燥与边界清楚", HomeLayoutKind.kitchen),
            ),
        ),
        "preview-house-h02" to AnalysisProfile(
            summary = "西门东纳，客厅可承，晨间气口较强",
            actions = listOf(
                PresetAction("避免东西直泄", "西侧入户与东向开口形成横向气路", HomeLayoutKind.mainDoor),
                PresetAction("保留客厅回旋", "中央客厅是门气进入后的主要停留区", HomeLayoutKind.livingRoom),
                PresetAction("补足南侧明度", "主要采光来自东侧，正南公共纳气相对有限", HomeLayoutKind.window),
            ),
        ),
        "preview-house-h03" to AnalysisProfile(
            summary = "南卧纳气，西北厅弱，狭长格局需分段",
            actions = listOf(
                PresetAction("提升西北客厅", "南向采光被卧室承接，公共区相对偏暗", HomeLayoutKind.livingRoom),
                PresetAction("分段狭长气路", "纵向偏长的空间需要明确停留与转折", HomeLayoutKind.other),
                PresetAction("留意西南灶区", "厨房位于西南，应先核对灶位与通风", HomeLayoutKind.kitchen),
            ),
        ),
        "preview-house-h04" to AnalysisProfile(
            summary = "主卧得阳，但有主无堂，东侧长路牵气",
            actions = listOf(
                PresetAction("建立公共中心", "两卧占据主体，门厅过道不能完全替代客厅", HomeLayoutKind.livingRoom),
                PresetAction("收束东侧长路", "入户、厨卫与过道连续排列，气易沿通道直行", HomeLayoutKind.mainDoor),
                PresetAction("保护南卧静区", "南向主卧条件较好，应避免公共动线侵入", HomeLayoutKind.primaryBedroom),
            ),
        ),
        "preview-house-h05" to AnalysisProfile(
            summary = "东南巽位缺失明显，南卧强而明堂过小",
            actions = listOf(
                PresetAction("复核东南宅形", "东南缺口较大，是本宅最主要的形体特征", HomeLayoutKind.other),
                PresetAction("扩展客厅使用面", "约 5.4㎡客厅难形成稳定公共明堂", HomeLayoutKind.livingRoom),
                PresetAction("引导南向光线", "南气集中在大卧室，可通过通透边界改善公共区明度", HomeLayoutKind.window),
            ),
        ),
        "preview-house-h06" to AnalysisProfile(
            summary = "东向双气口，多房少堂，西南厨厕较重",
            actions = listOf(
                PresetAction("明确家庭厅堂", "三间卧室完整，但缺少清楚的共同活动中心", HomeLayoutKind.livingRoom),
                PresetAction("管理东向双开口", "两处东阳台分别纳气，需要避免空间彼此割裂", HomeLayoutKind.balcony),
                PresetAction("分清西南水火", "厨房与卫生间集中在西南，先处理通风、干湿与安全", HomeLayoutKind.kitchen),
            ),
        ),
        "preview-house-h07" to AnalysisProfile(
            summary = "南北长轴贯通，中部暗杂，藏风聚气能力偏弱",
            actions = listOf(
                PresetAction("截断穿堂长轴", "南北两端开口被长走道串联，气流缺少停留", HomeLayoutKind.other),
                PresetAction("建立中段停留", "中部需要通过功能区、灯光和半透边界形成回旋", HomeLayoutKind.livingRoom),
                PresetAction("整理中部厨卫", "厨房与卫生间位于长轴中段，应保持清爽与通畅", HomeLayoutKind.kitchen),
            ),
        ),
        "preview-house-h08" to AnalysisProfile(
            summary = "宅形方整、明堂开阔，但坎方大开、南闭北明",
            actions = listOf(
                PresetAction("管理北向主气口", "客厅和大阳台朝北，北京冬季需关注寒风与日照", HomeLayoutKind.balcony),
                PresetAction("保留方整明堂", "大客厅是本宅最稳定的公共中心", HomeLayoutKind.livingRoom),
                PresetAction("平衡南入北出", "南侧入户与北向开口形成纵向关系，应避免直视贯通", HomeLayoutKind.mainDoor),
            ),
        ),
        "preview-house-h09" to AnalysisProfile(
            summary = "宅形完整、双卧朝阳，入户与厅堂关系仍可优化",
            actions = listOf(
                PresetAction("建立正式客厅", "南向卧室条件突出，但公共厅堂定义不足", HomeLayoutKind.livingRoom),
                PresetAction("缓冲入户餐区", "东侧入户后较快进入餐厅，可用玄关建立收气层次", HomeLayoutKind.mainDoor),
                PresetAction("整理东北开放灶", "开放厨房位于东北，需兼顾视线、油烟与动线", HomeLayoutKind.kitchen),
            ),
        ),
        "preview-house-h10" to AnalysisProfile(
            summary = "南卧得阳，北部乾坎艮凹凸，内厅偏小",
            actions = listOf(
                PresetAction("提升中央客厅", "约 7.6㎡客厅位于内部，南向阳气不易直接进入", HomeLayoutKind.livingRoom),
                PresetAction("复核西北厨房", "厨房位于西北，需结合实际灶位进一步判断", HomeLayoutKind.kitchen),
                PresetAction("整理北侧门厅", "北侧入户已有短缓冲，应保持门厅清楚通畅", HomeLayoutKind.mainDoor),
            ),
        ),
        "preview-house-h11" to AnalysisProfile(
            summary = "大堂聚气、南东俱明，东北未拍区域是关键变量",
            actions = listOf(
                PresetAction("保留大堂完整", "约 40.6㎡客厅是全宅最强的内明堂", HomeLayoutKind.livingRoom),
                PresetAction("确认东北房间", "未拍摄区域会影响艮宫完整度和实际卧室数量", HomeLayoutKind.bedroom),
                PresetAction("处理斜边阳台", "南阳台斜边不宜用高柜继续切割，应保持采光连续", HomeLayoutKind.balcony),
            ),
        ),
        "preview-house-h12" to AnalysisProfile(
            summary = "南向明堂极佳，但西南坤宫大缺形成明显矛盾",
            actions = listOf(
                PresetAction("复核西南大缺", "L 形主体使西南坤位覆盖不足，属于结构性特征", HomeLayoutKind.other),
                PresetAction("保持南厅聚气", "约 34.5㎡客厅直接承接南向采光，是本宅主要优势", HomeLayoutKind.livingRoom),
                PresetAction("核对西北灶位", "厨房在西北附近，需进一步确认真实灶口与房屋坐向", HomeLayoutKind.kitchen),
            ),
        ),
        "preview-house-h13" to AnalysisProfile(
            summary = "门有收、厅有聚、南东有气，整体冲突最少",
            actions = listOf(
                PresetAction("保留西北门厅", "约 8.7㎡门厅形成先收后放的入户层次", HomeLayoutKind.mainDoor),
                PresetAction("维护公共明堂", "客厅位于公共中心并兼得东向采光", HomeLayoutKind.livingRoom),
                PresetAction("照看北侧主卧", "东北卧室主要依赖东窗，应补足夜间照明与冬季保温", HomeLayoutKind.primaryBedroom),
            ),
        ),
    )
}
