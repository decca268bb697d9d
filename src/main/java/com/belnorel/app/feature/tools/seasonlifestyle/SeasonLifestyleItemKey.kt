package com.belnorel.app.feature.tools.seasonlifestyle

// Each item is keyed by its own index.
internal val seasonLifestyleItemKey: (Int) -> Int = { it }
