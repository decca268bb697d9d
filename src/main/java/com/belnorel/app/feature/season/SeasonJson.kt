package com.belnorel.app.feature.season

import com.belnorel.app.core.network.AppJson
import kotlinx.serialization.json.Json

/** The season data's JSON format (server payloads and the disk cache): the app's lenient decoder. */
internal val seasonJson: Json get() = AppJson.decoder
