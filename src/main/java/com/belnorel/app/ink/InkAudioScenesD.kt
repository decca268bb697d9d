package com.belnorel.app.ink

/**
 * Placeholder art: the first commit names these ambient, sound and prop scenes in
 * [InkAudioCatalog] but holds no drawing for them, so each paints one solid shape.
 */
internal object InkAudioScenesD {
    private fun placeholder(d: InkPad) = d.fill(d.rect(0, 0, d.W, d.H), InkAudioKit.paper)

    fun ambientWood(d: InkPad) = placeholder(d)
    fun ambientFire(d: InkPad) = placeholder(d)
    fun ambientEarth(d: InkPad) = placeholder(d)
    fun ambientMetal(d: InkPad) = placeholder(d)
    fun ambientWater(d: InkPad) = placeholder(d)
    fun ambientField(d: InkPad) = placeholder(d)
    fun heroRain(d: InkPad) = placeholder(d)
    fun soundPine(d: InkPad) = placeholder(d)
    fun soundEave(d: InkPad) = placeholder(d)
    fun soundStream(d: InkPad) = placeholder(d)
    fun propChoiceTokens(d: InkPad) = placeholder(d)
    fun propGrailConvex(d: InkPad) = placeholder(d)
    fun propGrailFlat(d: InkPad) = placeholder(d)
    fun propLotPot(d: InkPad) = placeholder(d)
    fun propPlumDial(d: InkPad) = placeholder(d)
    fun propSixCoins(d: InkPad) = placeholder(d)
}
