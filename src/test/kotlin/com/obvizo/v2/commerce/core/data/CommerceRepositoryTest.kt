/*
 * Checks the bag's stock rules on plain bag lines, with no server or views involved.
 */
package com.obvizo.v2.commerce.core.data

import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.commerce.models.GBVariant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommerceRepositoryTest {

    /**
     * Builds one bag line whose variant has the given stock and whose quantity is as given.
     */
    private fun line(stock: Int, quantity: Int) =
        GBBagVariant().apply { variant = GBVariant().apply { this.stock = stock }; this.quantity = quantity }

    @Test
    fun bagRulesCapQuantitiesAtStockAndSeeAWholeBagOutOfStock() {
        val lines = listOf(line(3, 5), line(-1, 7), line(0, 2))
        CommerceBagRepositoryData.adjustBagQuantities(lines)
        // Quantities are cut to stock: 5 with stock 3 becomes 3, stock -1 leaves 7 as it is, and
        // stock 0 gives 0.
        assertEquals(listOf(3, 7, 0), lines.map { it.quantity })
        // A single line with stock left keeps the bag from counting as out of stock; a bag whose
        // lines all have stock 0 counts as out of stock.
        assertFalse(CommerceBagRepositoryData.isWholeBagOutOfStock(lines))
        assertTrue(CommerceBagRepositoryData.isWholeBagOutOfStock(listOf(line(0, 1), line(0, 3))))
    }
}
