// Billing stand-in for the family-slot purchase: no store is wired into this app, so every purchase
// answers unpaid. Only test code may set [FamilySlotStore.paid].
package com.belnorel.app.feature.profile

/** The family-slot purchase; unpaid unless a test sets [paid]. */
object FamilySlotStore {
    /** Slots one purchase grants. */
    const val slotsPerPurchase = 3

    @Volatile
    var paid: Boolean = false

    /** Returns the slots granted, or 0 when the purchase was not paid. */
    suspend fun purchase(): Int = if (paid) slotsPerPurchase else 0
}
