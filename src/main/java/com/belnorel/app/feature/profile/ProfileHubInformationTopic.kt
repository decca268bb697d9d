/*
 * Holds the three informational topics of the profile hub (data and privacy, help, about). Each
 * case carries its fixed Chinese title, subtitle, icon name and ordered body sections. All text is
 * built inside exhaustive `when` getters, so adding a case fails to compile until every property
 * has a branch for it.
 */
package com.belnorel.app.feature.profile

/**
 * `raw` is a stable lowercase-camel key for each case, kept apart from the displayed title so that
 * changing the title never changes the key.
 */
enum class ProfileHubInformationTopic(
    val raw: String,
) {
    DataAndPrivacy(
        raw = "dataAndPrivacy",
    ),
    Help(
        raw = "help",
    ),
    About(
        raw = "about",
    );

    val title: String
        get() = when (this) {
            DataAndPrivacy -> "数据与隐私"
            Help -> "使用帮助"
            About -> "关于应用"
        }

    /**
     * Subtitles are one-line summaries shown under the title, and each summarises that topic's
     * sections.
     */
    val subtitle: String
        get() = when (this) {
            DataAndPrivacy -> "人物资料、位置与本机记录各存在哪里"
            Help -> "这一页怎么用：家里的人、我的东西、留下的"
            About -> "中国文化生活与日常记录"
        }

    /**
     * Icon identifiers are dotted name strings returned unchanged; nothing here checks that they
     * resolve to an icon.
     */
    val symbol: String
        get() = when (this) {
            DataAndPrivacy -> "hand.raised"
            Help -> "questionmark.circle"
            About -> "info.circle"
        }

    /**
     * The getter builds a new list on every access, so callers that read it repeatedly should hold
     * on to the result.
     */
    val sections: List<ProfileHubInformationSection>
        get() = when (this) {
            DataAndPrivacy -> listOf(
                ProfileHubInformationSection(
                    title = "人物档案",
                    body = "姓名、出生时间与地点用于建立人物资料，并为需要人物上下文的页面提供参考。切换当前档案会同步改变这些页面使用的人物。",
                ),
                ProfileHubInformationSection(
                    title = "位置与方向",
                    body = "罗盘、地点和住宅相关能力只在你主动使用对应页面时获取所需信息。系统权限可随时在系统设置中调整。",
                ),
                ProfileHubInformationSection(
                    title = "本机记录",
                    body = "心情笔记与各页落下的印只保存在这台手机上，不上传；清理本机缓存不等于删除已经保存的人物档案，网络恢复后档案会重新同步。",
                ),
                ProfileHubInformationSection(
                    title = "账号与登录",
                    body = "默认使用不需要登录的本机匿名资料。删除账号与数据可在设置里完成。",
                ),
            )
            // The help text describes the hub's "current" profile, the "self" figure, long-press
            // deletion and the recent-items tabs, so it must be updated whenever those behaviours
            // change.
            Help -> listOf(
                ProfileHubInformationSection(
                    title = "家里的人",
                    body = "「当前」标着的那个人，是今日、今日心情与小传此刻按谁来写。点名字只是去看他的小传；点「设为当前」才会切换。画心里站在最前的是标为「自己」的那一份，不随「当前」切换。画里空着的位置和「加一位家人」都能建档；长按一行可以删除这份档案。",
                ),
                ProfileHubInformationSection(
                    title = "我的东西",
                    body = "家里的人下面一行是你在这里留下的几样：家庭图谱、住宅环境、名字灵感、梦境记录；最右边的「全部功能」能打开所有入口。",
                ),
                ProfileHubInformationSection(
                    title = "留下的",
                    body = "按时间列出你在各页记下的内容，新的在前；上面的标签可以只看某一类。点一条就去对应的那一页。",
                ),
            )
            About -> listOf(
                ProfileHubInformationSection(
                    title = "我们在做什么",
                    body = "把时节、人物、空间和生活记录放进同一个清晰的日常框架，让传统文化成为可理解、可使用的生活参考。",
                ),
                ProfileHubInformationSection(
                    title = "内容边界",
                    body = "页面内容用于文化理解与生活参考，不替代医疗、法律、财务或其他专业意见，也不承诺现实结果。",
                ),
            )
        }
}
