package com.belnorel.app.core

/**
 * Runs [step] (the test's clocks, and real time where answers come from another thread) until [done] holds;
 * after 20 s of real time, generous for a loaded machine, fails with [failure]'s text.
 */
fun stepUntil(failure: () -> String, step: () -> Unit, done: () -> Boolean) {
    val deadline = System.nanoTime() + 20_000_000_000L
    while (!done()) {
        check(System.nanoTime() < deadline, failure)
        step()
    }
}
