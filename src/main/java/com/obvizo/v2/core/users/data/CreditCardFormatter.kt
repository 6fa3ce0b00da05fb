/*
 * %02d pads the month and expYear % 100 keeps two digits: month 3 of 2031 gives "03/31", and a
 * null card gives "".
 */
package com.obvizo.v2.core.users.data

object CreditCardFormatter {

    /** A saved card on one line: "Visa •••• 4242 12/30". */
    fun getOneLineCardInfo(card: GBCustomerSource.Card?): String =
        if (card == null) "" else String.format("%s •••• %s %02d/%02d", card.brand, card.last4, card.expMonth, card.expYear % 100)
}
