package com.belnorel.app.root

/** 启动过渡阶段 */
enum class LaunchPhase { Loading, Intro, Leaving }
