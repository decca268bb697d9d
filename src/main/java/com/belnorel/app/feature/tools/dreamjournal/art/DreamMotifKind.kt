/*
 * Lists the closed set of motif kinds that DreamMotifCatalog.kind can return, each reached by a
 * string key there.
 */
package com.belnorel.app.feature.tools.dreamjournal.art

/**
 * Constants are lowercase, so name-based lookups such as valueOf must use these exact spellings;
 * sparkle doubles as the catalog's fallback.
 */
enum class DreamMotifKind {
    house, stairs, elevator, school, hospital, kitchen, door, window, bed,
    person, persons, elder, child, stranger, walk, run, smile, fall,
    snake, fish, bird, cat, dog, hare, tortoise, paw, insect, butterfly,
    tree, leaf, flower, mountain,
    moon, sun, star, rain, snow, wind, thunder, cloud, fog, cloudmoon, sunhaze, waves,
    blood, tear,
    boat, car, plane, train, bike, road,
    key, book, bookclosed, phone, clock, mirror, blade, coin, lamp, flame, box, gift, doc,
    cup, scroll, abacus, sound, tooth, eye, hand, heart, sparkle,
    tiger, dragon, phoenix, horse, mouse, spider, spirit, coffin, bridge, well, temple, quake, hair
}
