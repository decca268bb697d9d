/*
 * Lists the room kinds a room can be given. Each kind pairs the raw value stored on a room with
 * the Chinese title shown to the user.
 */
package com.belnorel.app.feature.tools.homearrangement

enum class RoomKindOption(val rawValue: String, val title: String) {
    PrimaryBedroom("primaryBedroom", "主卧"),
    SecondaryBedroom("secondaryBedroom", "次卧"),
    ChildrenRoom("childrenRoom", "儿童房"),
    Bedroom("bedroom", "卧室"),
    LivingRoom("livingRoom", "客厅"),
    DiningRoom("diningRoom", "餐厅"),
    LivingDiningRoom("livingDiningRoom", "客餐厅"),
    Kitchen("kitchen", "厨房"),
    Bathroom("bathroom", "卫生间"),
    Balcony("balcony", "阳台"),
    Entrance("entrance", "玄关"),
    Hallway("hallway", "过道"),
    Study("study", "书房"),
    Storage("storage", "储物间"),
    Cloakroom("cloakroom", "衣帽间"),
    Laundry("laundry", "洗衣房"),
    Utility("utility", "家政间"),
    Terrace("terrace", "露台"),
    EquipmentPlatform("equipmentPlatform", "设备平台"),
    Stairs("stairs", "楼梯"),
    Elevator("elevator", "电梯"),
    Shaft("shaft", "管井"),
    Other("other", "其他"),
    /**
     * RoomEdit.newRoom uses this kind, both as name and as kind, for a room added by hand.
     */
    Unknown("unknown", "待确认");

    companion object {
        /**
         * Matches the raw value exactly and case-sensitively. A string that matches no entry gives
         * null rather than Unknown.
         */
        fun fromRaw(raw: String): RoomKindOption? = entries.firstOrNull { it.rawValue == raw }
    }
}
