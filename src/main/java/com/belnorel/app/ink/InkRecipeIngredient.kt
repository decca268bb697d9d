/*
 * Matches Chinese ingredient names against a fixed table of aliases, and turns each match into an
 * ingredient with a hex color, a shape and a tint weight. extract walks the table rows in
 * declaration order and searches the name for each row's aliases through find. It masks every
 * matched span in a working copy of the name, so later rows cannot reuse those characters. The
 * hits are then sorted by where they start in the name and capped at four. Row order therefore
 * settles overlaps: for a longer alias to win over a shorter one it contains, its row must come
 * first.
 */
package com.belnorel.app.ink

/**
 * One extracted ingredient. key holds the alias that actually matched in the name, which need not
 * be the first alias of its row. color is built from the row's hex string.
 */
data class InkRecipeIngredient(
    val key: String,
    val color: InkRGB,
    val shape: Shape,
    val tint: Double,
) {
    /**
     * Shape given to each table row. TintOnly is assigned to the 红糖, 蜂蜜 and 豆浆 rows.
     */
    enum class Shape {
        Dot, Bean, Grain, Dice, Slice, Flower, Lily, Leaf, Sprout,
        Flake, Fungus, Speck, Shred, Chunk, Wedge, Pod, Almond, Root, Egg, Bone, Herb,
        TintOnly,
    }

    companion object {
        /**
         * keys holds comma-separated aliases and hex holds six hex digits passed to InkRGB. tint
         * is a weight that runs from 0.0 to 0.90 across the table.
         */
        private data class Row(val keys: String, val hex: String, val shape: Shape, val tint: Double)

        // Keys are comma-separated aliases, tried in order.
        private val table = listOf(
            Row("黑芝麻,芝麻", "3A332D", Shape.Speck, 0.50),
            Row("黑豆", "3C352F", Shape.Bean, 0.30),
            Row("赤小豆,赤豆", "8E3B30", Shape.Bean, 0.28),
            Row("绿豆", "9CB868", Shape.Bean, 0.40),
            Row("黄豆", "E2BF76", Shape.Bean, 0.10),
            Row("青豆,嫩豌豆,豌豆", "78B25C", Shape.Dot, 0.10),
            Row("豌豆苗", "7CB468", Shape.Sprout, 0.05),
            Row("白扁豆,扁豆", "A8C47A", Shape.Pod, 0.10),
            Row("小米", "E8BC4C", Shape.Grain, 0.75),
            Row("糯米,粳米", "F3ECD8", Shape.Grain, 0.20),
            Row("玉米须", "E1C066", Shape.Shred, 0.25),
            Row("玉米", "F0C84A", Shape.Grain, 0.30),
            Row("薏苡仁,薏仁,薏米", "EEE3C8", Shape.Bean, 0.05),
            Row("芡实", "F1E5C6", Shape.Dot, 0.05),
            Row("莲子", "ECD89C", Shape.Dot, 0.05),
            Row("莲藕,藕粉,藕", "F0DCCB", Shape.Root, 0.12),
            Row("荸荠", "E4D1B4", Shape.Slice, 0.08),
            Row("甘蔗", "D8C98C", Shape.Shred, 0.35),
            Row("南瓜", "E99F3A", Shape.Dice, 0.80),
            Row("冬瓜", "CFE3CA", Shape.Slice, 0.08),
            Row("丝瓜", "A4C47E", Shape.Slice, 0.12),
            Row("黄瓜", "97BF71", Shape.Slice, 0.05),
            Row("苦瓜", "86B063", Shape.Slice, 0.05),
            Row("莴笋,莴苣", "A9CC88", Shape.Slice, 0.05),
            Row("春笋,竹笋", "E6D8A4", Shape.Slice, 0.05),
            Row("西芹,芹菜", "8FB46B", Shape.Shred, 0.05),
            Row("芥菜,芥蓝", "78A45B", Shape.Leaf, 0.10),
            Row("菠菜", "5E9453", Shape.Leaf, 0.12),
            Row("马齿苋,马兰头,荠菜,苦菜", "6B9B50", Shape.Leaf, 0.10),
            Row("韭菜籽", "5B4636", Shape.Speck, 0.20),
            Row("韭菜", "6AA159", Shape.Shred, 0.05),
            Row("茴香", "82A765", Shape.Shred, 0.05),
            Row("香椿", "7E9A4A", Shape.Leaf, 0.05),
            Row("白菜", "C9DBA2", Shape.Leaf, 0.05),
            Row("豆芽", "EFE9CC", Shape.Shred, 0.0),
            Row("紫苏", "8E6B8E", Shape.Leaf, 0.15),
            Row("薄荷", "7FBF9E", Shape.Leaf, 0.25),
            Row("荷叶", "7FAA78", Shape.Leaf, 0.22),
            Row("竹叶,桑叶", "8DB67A", Shape.Leaf, 0.22),
            Row("紫菜", "38363F", Shape.Flake, 0.10),
            Row("黑木耳,木耳", "463F3A", Shape.Fungus, 0.05),
            Row("银耳", "F4ECD6", Shape.Flake, 0.05),
            Row("百合", "F6EEE0", Shape.Lily, 0.05),
            Row("胡萝卜", "E88B3A", Shape.Slice, 0.40),
            Row("白萝卜,萝卜", "F1ECDD", Shape.Slice, 0.05),
            Row("番茄", "E0553A", Shape.Wedge, 0.55),
            Row("山药", "F1E8D2", Shape.Slice, 0.08),
            Row("茯苓", "EFE6D4", Shape.Dice, 0.05),
            Row("香干,豆干", "DDC595", Shape.Dice, 0.0),
            Row("豆腐丝", "F2EBD6", Shape.Shred, 0.0),
            Row("豆腐", "F6F1E3", Shape.Dice, 0.0),
            Row("鸡蛋,蛋", "F2CB4E", Shape.Egg, 0.20),
            Row("虾皮", "E99A6E", Shape.Speck, 0.05),
            Row("虾仁", "EA9A74", Shape.Chunk, 0.05),
            Row("鲫鱼,鲤鱼,鳝丝", "EEDFCB", Shape.Chunk, 0.12),
            Row("排骨", "D6A787", Shape.Bone, 0.10),
            Row("羊肉", "D6AA84", Shape.Chunk, 0.12),
            Row("猪肝", "8D5347", Shape.Chunk, 0.10),
            Row("猪腰", "B27C68", Shape.Chunk, 0.08),
            Row("猪肚", "E2C7A6", Shape.Chunk, 0.08),
            Row("瘦肉", "DDB394", Shape.Chunk, 0.08),
            Row("海参", "4A4743", Shape.Chunk, 0.05),
            Row("田螺", "6A5A4A", Shape.Chunk, 0.05),
            Row("鸡丝,鸡脯,鸡块,鸡", "E7C89D", Shape.Chunk, 0.10),
            Row("老鸭,鸭", "E3C297", Shape.Chunk, 0.12),
            Row("鸽", "D8B48E", Shape.Chunk, 0.10),
            Row("雪梨,梨", "F0E2A8", Shape.Dice, 0.12),
            Row("苹果", "EBB68C", Shape.Dice, 0.20),
            Row("西瓜翠衣,翠衣,西瓜", "8CBD79", Shape.Slice, 0.25),
            Row("枇杷", "EEB050", Shape.Dot, 0.10),
            Row("杏仁", "EFD9AE", Shape.Almond, 0.10),
            Row("桑葚", "5E3A66", Shape.Dot, 0.60),
            Row("乌梅", "5A3A2E", Shape.Dot, 0.50),
            Row("山楂", "C73F2E", Shape.Dot, 0.45),
            Row("红枣,枣", "B3402F", Shape.Dot, 0.25),
            Row("桂圆", "C99560", Shape.Dot, 0.30),
            Row("枸杞", "DC402D", Shape.Dot, 0.10),
            Row("板栗,栗子", "BC8C48", Shape.Chunk, 0.08),
            Row("胡桃仁,核桃仁,胡桃,核桃", "B88B5F", Shape.Chunk, 0.15),
            Row("佛手柑,佛手", "E8D25A", Shape.Slice, 0.30),
            Row("陈皮", "C98B3F", Shape.Shred, 0.45),
            Row("生姜,姜", "E7C56A", Shape.Slice, 0.25),
            Row("葱白", "F3F0E0", Shape.Shred, 0.02),
            Row("豆豉", "4A3B30", Shape.Speck, 0.20),
            Row("红糖", "8A4B2A", Shape.TintOnly, 0.90),
            Row("蜂蜜,蜜", "E6A93A", Shape.TintOnly, 0.80),
            Row("豆浆", "F1EAD6", Shape.TintOnly, 0.30),
            Row("桑菊,菊花", "EEC53F", Shape.Flower, 0.35),
            Row("玫瑰", "E58C9D", Shape.Flower, 0.45),
            Row("槐花", "F4EBD0", Shape.Flower, 0.10),
            Row("桂花", "E8B94A", Shape.Speck, 0.15),
            Row("罗汉果", "B58A4E", Shape.Chunk, 0.35),
            Row("决明子", "6A4A34", Shape.Bean, 0.45),
            Row("车前子", "5B4636", Shape.Speck, 0.30),
            Row("川贝", "F3EBDA", Shape.Dot, 0.02),
            Row("胡椒", "3B332D", Shape.Speck, 0.05),
            Row("麦芽", "DDB66A", Shape.Grain, 0.25),
            Row("太子参,党参", "D8B488", Shape.Herb, 0.25),
            Row("黄芪", "E6CB82", Shape.Herb, 0.30),
            Row("沙参", "EADFC4", Shape.Herb, 0.08),
            Row("玉竹", "E9D49A", Shape.Herb, 0.20),
            Row("麦冬", "EFE6CF", Shape.Herb, 0.05),
            Row("石斛", "D9CA8E", Shape.Herb, 0.20),
            Row("当归", "B98A55", Shape.Herb, 0.35),
            Row("杜仲", "6E4F3C", Shape.Shred, 0.45),
            Row("白芍,白术", "E3CC98", Shape.Herb, 0.20),
            Row("甘草", "D9BA6A", Shape.Herb, 0.30),
            Row("砂仁,豆蔻", "C8A878", Shape.Dot, 0.10),
            Row("石膏", "EFEBE4", Shape.Chunk, 0.02),
            Row("芦根,茅根", "E3D8A8", Shape.Shred, 0.25),
            Row("青蒿", "8CAC6C", Shape.Leaf, 0.15),
            Row("茵陈", "9DB879", Shape.Leaf, 0.15),
            Row("艾叶", "8FA37A", Shape.Leaf, 0.35),
            Row("苁蓉", "B88F63", Shape.Herb, 0.35),
        )

        /** 从食材名称里提取核心食材（InkRecipeIngredient.extract） */
        fun extract(name: String): List<InkRecipeIngredient> {
            // Masking works on this mutable copy, so the caller's string is never altered. An
            // empty name yields an empty list because find rejects every key.
            val chars = name.toMutableList()
            // Each hit pairs the start index in the name with its ingredient, so the result can
            // follow reading order rather than table order.
            val hits = mutableListOf<Pair<Int, InkRecipeIngredient>>()
            for (row in table) {
                // Aliases are tried left to right, and the break below keeps at most one hit per
                // row. A later alias in a row is only tried when the earlier ones are absent.
                for (key in row.keys.split(",")) {
                    val keyChars = key.toList()
                    val pos = find(keyChars, chars)
                    if (pos != null) {
                        // Mask matched characters so later rows cannot match them again.
                        for (i in pos until pos + keyChars.size) chars[i] = '·'
                        hits += pos to InkRecipeIngredient(key, InkRGB(row.hex), row.shape, row.tint)
                        break
                    }
                }
            }
            // Because of masking, no two hits share a start index, and sorting by it restores
            // reading order. For 黑豆芝麻, the 芝麻 alias is found first at index 2 and 黑豆 later at
            // index 0, so the result is 黑豆 then 芝麻. take(4) drops any hits beyond the fourth in
            // that order.
            return hits.sortedBy { it.first }.take(4).map { it.second }
        }

        /**
         * Naive substring search that returns the first index where k occurs in chars, or null.
         * With chars of length 5 and k of length 2, the start indices tried are 0 through 3.
         */
        private fun find(k: List<Char>, chars: List<Char>): Int? {
            // An empty key is rejected here instead of matching at index 0, and a key longer than
            // the text can never fit.
            if (k.isEmpty() || chars.size < k.size) return null
            for (start in 0..(chars.size - k.size)) {
                // Stops at the first start where every character of k lines up, so only the
                // leftmost occurrence is reported.
                if ((0 until k.size).all { chars[start + it] == k[it] }) return start
            }
            // Reached when no start position matches, which extract treats as the alias being
            // absent.
            return null
        }
    }
}
