package com.belnorel.app.ink

// Derives the whole scene palette (paper / sky / prints) for a given sun-term
// index and 0..1 day phase, so colours can be lerped continuously across the
// time of day.
class InkPalette(termIndex: Int, phase: Double) {
    // day brightness: 0 at night, rising to 1 around dawn and falling at dusk
    val dayness: Double = if (phase < .5) smooth(phase, .19, .28) else 1 - smooth(phase, .74, .83)
    val night: Double get() = 1 - dayness
    // 0..1 dawn/dusk warmth, peaking at phase 0.235 and 0.775
    val dusk: Double = maxOf(0.0, 1 - Math.abs(phase - .235) / .06, 1 - Math.abs(phase - .775) / .06)

    val paper: InkRGB
    val skyTop: InkRGB
    val skyMid: InkRGB
    val wash: InkRGB
    val mountain: InkRGB
    val ground: InkRGB
    val green: InkRGB
    val ink: InkRGB
    val accent: InkRGB

    init {
        // The index is clamped to 24 terms so the season lists are never indexed past 3.
        val k = termIndex.coerceIn(0, 23)
        val s = k / 6 // season index, 6 terms per season
        // Takes the values 0, 0.2 … 1. For k=8, s=1 and p=0.4; the sixth term of a season lands
        // exactly on the second stop.
        val p = (k % 6).toDouble() / 5 // position within the season's 6 terms

        // Per-season pairs of stops, mixed by the position within the season.
        val WASH = listOf("CADBB8" to "A3C8A6", "B6D8C8" to "8FC3B5", "EBCF9A" to "DDB07E", "C6D1DC" to "AEBDCE")
        val MTN = listOf("86AB8E" to "62957D", "62998A" to "437D70", "BA9059" to "9C6B46", "8493A6" to "677A90")
        val GRD = listOf("92B58E" to "7FAA82", "63997A" to "4F8A6A", "CBA25F" to "BE8E52", "DCE2EA" to "D3DAE4")
        val GRN = listOf("8DB87F" to "74AC70", "5E9A68" to "47875C", "BDAA62" to "AD9A58", "A4AA94" to "9AA08C")
        val ACCENT = listOf("EDA5AE", "E07A86", "D2603F", "C2453A") // one accent per season

        fun pick(list: List<Pair<String, String>>): InkRGB {
            val pair = list[s]
            return InkRGB(pair.first).mix(InkRGB(pair.second), p)
        }

        val wash = pick(WASH)
        val mountain = pick(MTN)
        val ground = pick(GRD)
        val green = pick(GRN)

        val cream = InkRGB("F3EDE0")
        val creamPink = InkRGB("F3DDC8") // dawn/dusk paper blush
        val nightPaper = InkRGB("3A4159")
        // dayness decides daylight vs night paper; `dusk` tints the cream toward
        // blush and also lifts the paper out of night by up to 0.9·dusk. The
        // skies blend from night tones toward the wash and then toward warm
        // dusk tones.
        val dawnPaper = cream.mix(creamPink, dusk * 0.8)
        // maxOf lets dusk lift the paper even while dayness is low. At phase 0.235, dayness is 0.5
        // but dusk·0.9 = 0.9 wins.
        val paperCol = nightPaper.mix(dawnPaper, maxOf(dayness, dusk * .9))
        // Dusk is mixed last, so near the peaks it pulls the sky toward the warm tone whatever the
        // night/day blend.
        val skyTopCol = InkRGB("1F2539").mix(wash.mix(dawnPaper, .18), dayness).mix(InkRGB("D2A69C"), dusk * .82)
        val skyMidCol = InkRGB("2D3550").mix(wash.mix(dawnPaper, .55), dayness).mix(InkRGB("F1CBA6"), dusk * .82)

        skyTop = skyTopCol
        skyMid = skyMidCol
        this.wash = wash
        // prints darken toward night tones as dayness falls
        this.mountain = mountain.mix(InkRGB("1C2236"), .65 * night)
        this.ground = ground.mix(InkRGB("2A3340"), .55 * night)
        this.green = green.mix(InkRGB("2C3B38"), .55 * night)
        this.ink = InkRGB("2B2723").mix(InkRGB("E8E2D2"), .9 * night)
        accent = InkRGB(ACCENT[s])
        paper = paperCol
    }

    // Cubic smoothstep of x between a and b.
    private fun smooth(x: Double, a: Double, b: Double): Double {
        val t = ((x - a) / (b - a)).coerceIn(0.0, 1.0)
        // For example, t=0.5 gives 0.5 and t=0.25 gives 0.15625. The slope is zero at both ends,
        // so there is no kink at a or b.
        return t * t * (3 - 2 * t)
    }
}

// One 8-bit channel of a hex colour string as 0..1; unparsable text reads as 0.
internal fun inkHexChannel(hex: String, shift: Int): Double =
    (((hex.toLongOrNull(16) ?: 0L) shr shift) and 0xffL) / 255.0
