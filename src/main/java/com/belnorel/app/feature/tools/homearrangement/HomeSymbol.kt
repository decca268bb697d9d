/*
 * Lists the icons this feature can refer to, with each entry holding its dotted symbol name in
 * systemName.
 */
package com.belnorel.app.feature.tools.homearrangement

/** Symboles identifiés par leur nom SF Symbols. */
enum class HomeSymbol(val systemName: String) {
    Camera("camera"),
    Checkmark("checkmark"),
    CheckmarkSeal("checkmark.seal"),
    CheckmarkSealFill("checkmark.seal.fill"),
    Seal("seal"),
    House("house"),
    HouseFill("house.fill"),
    InfoCircle("info.circle"),
    PhotoBadgePlus("photo.badge.plus"),
    Trash("trash"),
    Viewfinder("viewfinder"),
    ArrowUp("arrow.up"),
    ChevronDown("chevron.down"),
    /**
     * Compound names like this one are stored as a single string, and the dots belong to the name
     * itself.
     */
    ChevronUpChevronDown("chevron.up.chevron.down"),
    DocViewfinder("doc.viewfinder"),
    LocationNorthFill("location.north.fill"),
    Pencil("pencil"),
    Photo("photo"),
    PhotoOnRectangleAngled("photo.on.rectangle.angled"),
    SquareDashed("square.dashed"),
    PersonCropCircleBadgePlus("person.crop.circle.badge.plus"),
}
