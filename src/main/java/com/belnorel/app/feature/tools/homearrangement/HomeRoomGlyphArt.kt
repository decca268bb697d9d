/*
 * Draws room icons for a floor plan onto an InkContext, in a 100-by-100 unit space. group maps a
 * room's kind, or failing that its title, to a HomeRoomGlyphGroup, and halo gives each group a
 * tint. drawTile paints the rounded background using a tint such as halo's, and drawSubject then
 * paints that group's furniture over it; the tile must come first, because each later fill covers
 * what lies beneath. Every shape is built through small private helpers that turn Number arguments
 * into Double and pass alpha values to InkRGB.c. The object keeps no mutable state.
 */
package com.belnorel.app.feature.tools.homearrangement

import android.graphics.Path
import com.belnorel.app.ink.InkContext
import com.belnorel.app.ink.InkPath
import com.belnorel.app.ink.InkPen
import com.belnorel.app.ink.InkPoint
import com.belnorel.app.ink.InkRGB

/**
 * 户型图房间意象图标的 InkContext 渲染。
 *
 * [group] 把房间 kind（或标题）归入意象族；[drawTile] 绘制盘面，[drawSubject] 按族在 100 单位视口内
 * 绘制家具意象——每个族一个 `when` 分支。
 */
internal object HomeRoomGlyphArt {

    // ── 基础色：暖墨、朱砂、纸 ──────────────
    val ink: InkRGB = InkRGB("2B2723")
    /**
     * vermilion is the accent colour for the small dots, handles and house door in drawSubject,
     * and paper is mixed into the second tile halo.
     */
    val vermilion: InkRGB = InkRGB("C2453A")
    val paper: InkRGB = InkRGB("F4EEE1")

    /** 按 kind 标签选意象族；未识别的 kind 当作标题，按关键字回退匹配。 */
    fun group(kind: String): HomeRoomGlyphGroup = when (kind) {
        "entrance" -> HomeRoomGlyphGroup.Door
        "bathroom" -> HomeRoomGlyphGroup.Bath
        "terrace" -> HomeRoomGlyphGroup.Balcony
        "cloakroom" -> HomeRoomGlyphGroup.Cabinet
        "stairs" -> HomeRoomGlyphGroup.Stairs
        "kitchen" -> HomeRoomGlyphGroup.Kitchen
        "balcony" -> HomeRoomGlyphGroup.Balcony
        "laundry" -> HomeRoomGlyphGroup.Bath
        "elevator", "shaft" -> HomeRoomGlyphGroup.Shaft
        "study" -> HomeRoomGlyphGroup.Study
        "childrenRoom" -> HomeRoomGlyphGroup.Bed
        "livingRoom" -> HomeRoomGlyphGroup.Sofa
        "diningRoom" -> HomeRoomGlyphGroup.Dining
        "primaryBedroom", "secondaryBedroom", "bedroom" -> HomeRoomGlyphGroup.Bed
        "livingDiningRoom" -> HomeRoomGlyphGroup.Sofa
        "storage", "utility" -> HomeRoomGlyphGroup.Cabinet
        "hallway" -> HomeRoomGlyphGroup.Door
        "equipmentPlatform" -> HomeRoomGlyphGroup.Shaft
        else -> groupFromTitle(kind)
    }

    /** 按顺序取第一个有关键字出现在标题中的族；都不命中则为 House。 */
    private fun groupFromTitle(title: String): HomeRoomGlyphGroup {
        // Order decides ties. A title such as 主卧卫生间 contains both 卧 and 卫, and since the Bed entry
        // is checked first it becomes Bed, not Bath. Single-character keys like 门 and 井 match any
        // title that contains them, so they catch broadly for their groups. The list is rebuilt on
        // every call.
        val bySubstring: List<Pair<List<String>, HomeRoomGlyphGroup>> = listOf(
            listOf("卧", "儿童房", "老人房", "婴儿房") to HomeRoomGlyphGroup.Bed,
            listOf("客厅", "起居", "会客") to HomeRoomGlyphGroup.Sofa,
            listOf("餐") to HomeRoomGlyphGroup.Dining,
            listOf("厨") to HomeRoomGlyphGroup.Kitchen,
            listOf("卫", "浴", "洗手", "盥洗", "洗衣") to HomeRoomGlyphGroup.Bath,
            listOf("阳台", "露台", "花园") to HomeRoomGlyphGroup.Balcony,
            listOf("玄关", "门厅", "入户", "走廊", "过道", "门") to HomeRoomGlyphGroup.Door,
            listOf("书房", "工作", "办公", "琴房") to HomeRoomGlyphGroup.Study,
            listOf("储", "衣帽", "杂物", "衣柜", "收纳") to HomeRoomGlyphGroup.Cabinet,
            listOf("楼梯", "台阶") to HomeRoomGlyphGroup.Stairs,
            listOf("电梯", "井", "设备", "管道") to HomeRoomGlyphGroup.Shaft,
        )
        // firstOrNull yields null when no key occurs in the title, and the elvis operator then
        // falls back to House.
        return bySubstring.firstOrNull { (keys, _) -> keys.any { title.contains(it) } }?.second
            ?: HomeRoomGlyphGroup.House
    }

    /** 各意象族的盘面晕染色：卧暖 / 客·卫·井冷 / 餐·书金 / 厨绿 / 台绿 / 门·柜·阶·屋米。 */
    fun halo(group: HomeRoomGlyphGroup): InkRGB = when (group) {
        // This when is an expression, so it must cover every group; a new HomeRoomGlyphGroup value
        // needs a colour here as well as a branch in drawSubject.
        HomeRoomGlyphGroup.Bed -> InkRGB("F2C2B0")
        HomeRoomGlyphGroup.Sofa, HomeRoomGlyphGroup.Bath, HomeRoomGlyphGroup.Shaft -> InkRGB("C4D3DE")
        HomeRoomGlyphGroup.Dining, HomeRoomGlyphGroup.Study -> InkRGB("EFD3A0")
        HomeRoomGlyphGroup.Kitchen -> InkRGB("BFD9CB")
        HomeRoomGlyphGroup.Balcony -> InkRGB("B9D8B0")
        HomeRoomGlyphGroup.Cabinet, HomeRoomGlyphGroup.Stairs,
        HomeRoomGlyphGroup.Door, HomeRoomGlyphGroup.House -> InkRGB("E8D2B0")
    }

    private fun pt(x: Number, y: Number): InkPoint = InkPoint(x.toDouble(), y.toDouble())

    /**
     * Reads the varargs as flat x,y pairs: pts(25, 73, 25, 82) gives (25,73) and (25,82). Integer
     * division of v.size drops an odd trailing value.
     */
    private fun pts(vararg v: Number): List<InkPoint> = (0 until v.size / 2).map { pt(v[it * 2], v[it * 2 + 1]) }

    // ── 路径构建（直线 + 二次贝塞尔 + 闭合） ─
    private class PathBuilder(val path: Path = Path()) {
        /**
         * Coordinates arrive as Double and are narrowed to Float for android.graphics.Path.
         */
        fun move(to: InkPoint) = path.moveTo(to.x.toFloat(), to.y.toFloat())
        fun addLine(to: InkPoint) = path.lineTo(to.x.toFloat(), to.y.toFloat())
        /**
         * Takes the end point first and the control point second, which is the reverse of
         * Path.quadTo, so the arguments are swapped when passed on.
         */
        fun addQuadCurve(to: InkPoint, ctrl: InkPoint) =
            path.quadTo(ctrl.x.toFloat(), ctrl.y.toFloat(), to.x.toFloat(), to.y.toFloat())
        fun closeSubpath() = path.close()
    }

    /**
     * Runs build against a fresh PathBuilder and returns the Path it filled, so each call yields a
     * separate path.
     */
    private fun path(build: PathBuilder.() -> Unit): Path {
        val pb = PathBuilder(); pb.build(); return pb.path
    }

    // ── 绘制原语 ───────────────────────────────────
    private fun line(
        c: InkContext,
        p: List<InkPoint>,
        w0: Number,
        w1: Number? = null,
        a: Number = 0.85,
        col: InkRGB = ink,
        swell: Number = 0.25,
    ) {
        // A null w1 means a constant width of w0. a is the alpha given to col.c, and swell is
        // passed to InkPen.brush unchanged.
        InkPen.brush(c, p, w0.toDouble(), (w1 ?: w0).toDouble(), col.c(a.toDouble()), swell.toDouble())
    }

    private fun fill(c: InkContext, p: Path, col: InkRGB, a: Number = 0.92) {
        c.fill(p, col.c(a.toDouble()))
    }

    private fun outline(c: InkContext, p: Path, a: Number = 0.72, lw: Number = 1.3, col: InkRGB = ink) {
        c.stroke(p, col.c(a.toDouble()), lw.toDouble(), true)
    }

    private fun body(
        c: InkContext,
        p: Path,
        col: InkRGB,
        a: Number = 0.95,
        line: Number = 0.7,
        lw: Number = 1.3,
    ) {
        // The fill comes before the outline so the stroke stays visible on top. Here the parameter
        // named line is the outline alpha, and it shadows the line function inside this method.
        fill(c, p, col, a); outline(c, p, line, lw)
    }

    private fun ellipse(cx: Number, cy: Number, rx: Number, ry: Number): Path =
        InkPen.ellipse(pt(cx, cy), rx.toDouble(), ry.toDouble(), 0.0)

    private fun roundedRect(x: Number, y: Number, w: Number, h: Number, r: Number = 3): Path =
        InkPath.roundedRect(x.toDouble(), y.toDouble(), w.toDouble(), h.toDouble(), r.toDouble())

    private fun dot(c: InkContext, x: Number, y: Number, r: Number, col: InkRGB, a: Number = 0.95) {
        c.fill(InkPen.circle(pt(x, y), r.toDouble()), col.c(a.toDouble()))
    }

    /** 从 (x, y) 向上高 h 的一缕左右摆动的细烟。 */
    private fun wisp(c: InkContext, x: Number, y: Number, h: Number, a: Number = 0.30) {
        val x0 = x.toDouble(); val y0 = y.toDouble(); val hh = h.toDouble()
        // The four points zigzag upward. For example, wisp(44, 36, 16) runs through (44,36),
        // (40,30.4), (48,24.8) and (43,20), widening from 1.6 to 3.4.
        line(c, pts(x0, y0, x0 - 4, y0 - 0.35 * hh, x0 + 4, y0 - 0.7 * hh, x0 - 1, y0 - hh), 1.6, 3.4, a, swell = 0.10)
    }

    // ── 盘面 ---
    /** 浅纸面渐变圆角正方形 + 两团模糊的晕染色圆斑（裁剪在盘面内）。 */
    fun drawTile(c: InkContext, halo: InkRGB) {
        // The tile covers the whole 0–100 space with corner radius 28, and the gradient runs
        // diagonally from the top-left to the bottom-right corner.
        val box = roundedRect(0, 0, 100, 100, 28)
        c.fillLinearGradient(
            box,
            listOf(InkRGB("FAF6EC").c(), InkRGB("F0E9DA").c()),
            pt(0, 0),
            pt(100, 100),
        )
        // The halo spots are drawn in their own layer, clipped to the same rounded box. This keeps
        // the blur and the circle at (58,62) with radius 36 inside the tile's corners.
        c.drawLayer { l ->
            l.clip(box)
            l.addBlur(9)
            l.fill(InkPen.circle(pt(58, 62), 36.0), halo.c(0.62))
            l.fill(InkPen.circle(pt(26, 26), 22.0), halo.mix(paper, 0.5).c(0.40))
        }
    }

    /** 按 [group] 绘制该族的家具意象。 */
    fun drawSubject(c: InkContext, group: HomeRoomGlyphGroup) {
        // 家具用色。
        val moss = InkRGB("8DB87F"); val pine = InkRGB("4E7A48")
        val sage = InkRGB("9CC4B2")
        val ochre = InkRGB("D9B36C")
        val slate = InkRGB("8FB3C8")
        val blush = InkRGB("EDA5AE")
        val stone = InkRGB("B9B0A0")
        val cream = InkRGB("FBF7EC")
        val umber = InkRGB("5B4A38")
        // Each branch paints in sequence, with later shapes covering earlier ones, in the same
        // 100-unit space as drawTile.
        when (group) {
            HomeRoomGlyphGroup.Bed -> { // 卧：床头板 + 床垫 + 枕头 + 被子 + 床脚
                // The headboard is drawn first so the mattress, pillow and quilt overlap its edge.
                body(c, roundedRect(21, 32, 10, 48, 3), InkRGB("C9A06A"))
                body(c, roundedRect(21, 56, 60, 17, 3), cream)
                body(c, roundedRect(33, 46, 14, 11, 4), cream)
                body(c, roundedRect(44, 50, 37, 21, 4), sage)
                dot(c, 70, 60, 2.4, vermilion, 0.85)
                line(c, pts(25, 73, 25, 82), 2.6, 2.6, 0.7, umber)
                line(c, pts(78, 73, 78, 82), 2.6, 2.6, 0.7, umber)
            }
            HomeRoomGlyphGroup.Sofa -> { // 客：长沙发 + 扶手 + 坐垫 + 抱枕
                body(c, roundedRect(24, 38, 52, 28, 8), slate)
                // The armrests span x 16–30 and 70–84 and overlap the back at x 24–76. The seat
                // cushion drawn after them, at x 26–74, covers their inner edges.
                body(c, roundedRect(16, 50, 14, 26, 6), slate.mix(InkRGB("6F97AE"), 0.35))
                body(c, roundedRect(70, 50, 14, 26, 6), slate.mix(InkRGB("6F97AE"), 0.35))
                body(c, roundedRect(26, 58, 48, 16, 5), slate.mix(InkRGB("6F97AE"), 0.2))
                body(c, roundedRect(56, 44, 13, 13, 4), blush, 0.90, 0.5, 1.0) // 抱枕
                line(c, pts(24, 76, 24, 82), 2.4, 2.4, 0.7, umber)
                line(c, pts(76, 76, 76, 82), 2.4, 2.4, 0.7, umber)
            }
            HomeRoomGlyphGroup.Bath -> { // 卫：龙头 + 水滴 + 浴缸 + 缸脚
                line(c, pts(30, 52, 30, 36, 41, 36), 2.4, 2.4, 0.8, umber) // 龙头
                dot(c, 41, 42, 2.2, slate, 0.9) // 水滴
                // The tub runs along its rim at y 52, then two quadratic curves round the lower
                // corners down to y 72, where the legs begin.
                body(c, path {
                    move(pt(18, 52)); addLine(pt(82, 52)); addQuadCurve(pt(68, 72), pt(82, 70))
                    addLine(pt(32, 72)); addQuadCurve(pt(18, 52), pt(18, 70)); closeSubpath()
                }, InkRGB("EAF0F2"))
                line(c, pts(24, 58, 76, 58), 1.6, 1.6, 0.35, slate) // 水面线
                line(c, pts(34, 72, 32, 80), 2.4, 2.4, 0.7, umber)
                line(c, pts(66, 72, 68, 80), 2.4, 2.4, 0.7, umber)
            }
            HomeRoomGlyphGroup.Dining -> { // 餐：餐桌 + 桌腿 + 盘子
                // The legs are drawn before the tabletop. The ellipse at (50,54) with ry 12 spans
                // y 42–66, so it hides the leg tops, which start at y 58.
                line(c, pts(38, 58, 35, 82), 2.8, 2.2, 0.8, umber)
                line(c, pts(62, 58, 65, 82), 2.8, 2.2, 0.8, umber)
                body(c, ellipse(50, 54, 30, 12), ochre)
                body(c, ellipse(50, 50, 8, 4), cream, 0.95, 0.5, 1.0) // 盘子
                dot(c, 50, 48.5, 1.8, vermilion, 0.9)
            }
            HomeRoomGlyphGroup.Study -> { // 书：叠放的三本书 + 笔
                body(c, roundedRect(26, 62, 48, 10, 2), slate)
                body(c, roundedRect(30, 52, 42, 10, 2), ochre)
                body(c, roundedRect(28, 42, 40, 10, 2), blush.mix(InkRGB("FFFFFF"), 0.1))
                dot(c, 36, 47, 2.2, vermilion, 0.9)
                line(c, pts(78, 82, 81, 46), 2.6, 2.0, 0.85, InkRGB("7B5C3B"))
                // The nib continues from the end of the shaft at (81,46) and tapers from width 3.2
                // to 0.2.
                line(c, pts(81, 46, 83, 34), 3.2, 0.2, 0.9, ink, 0.6) // 笔尖
            }
            HomeRoomGlyphGroup.Kitchen -> { // 厨：热气 + 锅柄 + 锅 + 锅盖 + 灶台
                wisp(c, 44, 36, 16, 0.28)
                line(c, pts(28, 54, 20, 54), 3.2, 3.2, 0.8, umber)
                body(c, roundedRect(30, 46, 40, 22, 6), sage)
                // The lid ellipse spans y 41–51, so it straddles the pan body's top edge at y 46.
                body(c, ellipse(50, 46, 22, 5), sage.mix(InkRGB("6E9D88"), 0.30))
                dot(c, 50, 40, 2.6, vermilion, 0.9)
                body(c, roundedRect(24, 68, 52, 10, 3), stone)
                dot(c, 36, 73, 1.6, vermilion, 0.8)
                dot(c, 64, 73, 1.6, vermilion, 0.8)
            }
            HomeRoomGlyphGroup.Balcony -> { // 阳台：栏杆 + 盆栽
                line(c, pts(14, 40, 86, 40), 2.4, 2.4, 0.6, umber)
                // The two posts at x 22 and 78 hang from the rail down to y 66.
                for (x in listOf(22, 78)) line(c, pts(x, 40, x, 66), 2.0, 2.0, 0.5, umber)
                // 三片叶 + 一朵花
                for (leaf: Pair<Double, Double> in listOf(-1.95 to 24.0, -1.2 to 24.0, -1.57 to 28.0)) {
                    val (a, ln) = leaf
                    // Each leaf grows from (50,66) with a width half its length. The pot drawn
                    // afterwards, at y 64–80, covers their bases.
                    InkPen.leaf(c, pt(50, 66), a, ln, ln * 0.5, moss.c(0.92), pine.c(0.40))
                }
                InkPen.blossom(c, pt(50, 34), 5.0, blush)
                body(c, roundedRect(38, 64, 24, 16, 3), InkRGB("C98F6B"))
            }
            HomeRoomGlyphGroup.Door -> { // 门：门板 + 两块门芯 + 把手 + 地垫线
                body(c, roundedRect(32, 22, 36, 56, 3), ochre.mix(InkRGB("B98F4A"), 0.3))
                // The two door panels are outlines only, so the door colour shows through them.
                outline(c, roundedRect(38, 30, 24, 18, 2), 0.35, 1.0)
                outline(c, roundedRect(38, 53, 24, 18, 2), 0.35, 1.0)
                dot(c, 61, 52, 2.6, vermilion, 0.92) // 把手
                line(c, pts(24, 80, 76, 80), 2.4, 2.4, 0.55)
            }
            HomeRoomGlyphGroup.Cabinet -> { // 柜：柜身 + 中缝 + 横隔 + 把手 + 柜脚
                body(c, roundedRect(26, 24, 48, 54, 3), InkRGB("D6B98C"))
                line(c, pts(50, 26, 50, 76), 1.4, 1.4, 0.5)
                line(c, pts(28, 38, 72, 38), 1.2, 1.2, 0.3)
                dot(c, 45, 54, 2.0, vermilion, 0.9) // 把手
                dot(c, 55, 54, 2.0, vermilion, 0.9)
                line(c, pts(30, 78, 30, 84), 2.4, 2.4, 0.7, umber)
                line(c, pts(70, 78, 70, 84), 2.4, 2.4, 0.7, umber)
            }
            HomeRoomGlyphGroup.Stairs -> { // 阶：台阶剖面 + 顶端一点
                body(c, path {
                    // Each step is 16 units wide and 14 high, rising left to right from (20,80) to
                    // y 24. The top tread is only 12 wide, and the path closes down the right edge
                    // at x 80.
                    move(pt(20, 80)); addLine(pt(20, 66)); addLine(pt(36, 66)); addLine(pt(36, 52))
                    addLine(pt(52, 52)); addLine(pt(52, 38)); addLine(pt(68, 38)); addLine(pt(68, 24))
                    addLine(pt(80, 24)); addLine(pt(80, 80)); closeSubpath()
                }, stone)
                dot(c, 74, 31, 2.4, vermilion, 0.85)
            }
            HomeRoomGlyphGroup.Shaft -> { // 井/梯：轿厢 + 中缝 + 上下箭头
                body(c, roundedRect(32, 22, 36, 58, 2), stone.mix(InkRGB("FFFFFF"), 0.3))
                line(c, pts(50, 24, 50, 78), 1.2, 1.2, 0.35)
                // The tip of this chevron has the smaller y, so it points up. The next chevron's
                // tip has the larger y, so it points down.
                line(c, pts(40, 42, 44, 36, 48, 42), 1.6, 1.6, 0.6)
                line(c, pts(52, 60, 56, 66, 60, 60), 1.6, 1.6, 0.6)
            }
            HomeRoomGlyphGroup.House -> { // 屋：屋身 + 屋顶 + 门
                body(c, roundedRect(28, 50, 44, 28, 1), InkRGB("F8F2E4"))
                // The roof is drawn after the walls, so its base at y 52 covers their top edge at
                // y 50.
                body(c, path {
                    move(pt(20, 52)); addLine(pt(50, 28)); addLine(pt(80, 52)); closeSubpath()
                }, ochre.mix(InkRGB("B98F4A"), 0.3))
                // The door is drawn last so it sits on top of the wall fill.
                body(c, roundedRect(44, 60, 12, 18, 1.5), vermilion, 0.9, 0.5, 0.8)
            }
        }
    }

}
