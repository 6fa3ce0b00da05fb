/*
 * Inflates four card fields and a scan button, and runs onCardInput after every change to any
 * field. onCardInput parses and checks the fields, then hands the listener a new Card or null.
 * cardObject keeps the last value handed out. The setters and fillCreditCardFromScan write into
 * the fields, so they also trigger the check.
 */
package com.obvizo.v2.commerce.core.common.views

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBEditText
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.stripe.android.model.Card

import io.card.payment.CreditCard

import java.util.Calendar

/**
 * The card fields (number, holder's name, expiry MM/YY, CVC) and the button that scans a card. The listener gets a
 * Stripe Card each time the fields hold a valid card (number passing the Luhn check, expiry to come, CVC of 3 or 4
 * digits), and null when they stop holding one.
 */
class GBCardInputView(context: Context) : LinearLayout(context) {

    val numberEditText: EditText
    val nameEditText: EditText
    val expiryEditText: EditText
    val cvcEditText: EditText
    val scanButton: GBButtonIcon
    var cardObject: Card? = null
        private set
    /**
     * Set by setOnCardInputListener; until then, each check still updates cardObject.
     */
    private var mOnCardInputListener: ((Card?) -> Unit)? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.gb_card_input_view, this, true)
        numberEditText = findViewById(R.id.view_et_card_number)
        nameEditText = findViewById(R.id.view_et_card_name)
        expiryEditText = findViewById(R.id.view_et_card_expiry)
        cvcEditText = findViewById(R.id.view_et_card_cvc)
        scanButton = findViewById(R.id.view_btn_scan)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) = onCardInput()
        }
        listOf(numberEditText, nameEditText, expiryEditText, cvcEditText).forEach { it.addTextChangedListener(watcher) }
    }

    fun initUIWithParams(params: GBEditText.UIParams) {
        listOf(numberEditText, nameEditText, expiryEditText, cvcEditText).forEach {
            // The text colour changes only when a field font is given; each field gets a
            // transparent rounded background with a 1 dp stroke in the border colour.
            params.mFieldTextFont?.let { font -> it.setTextColor(font.color) }
            it.background = UiUtils.createRectangleBackground(Color.TRANSPARENT, 4).apply {
                setStroke(UiUtils.convertDpToPixel(1f).toInt(), params.mFieldBorderColor)
            }
        }
    }

    fun setTintColor(color: Int) {
        listOf(numberEditText, nameEditText, expiryEditText, cvcEditText).forEach { it.setHintTextColor(UiUtils.addOpacity(color, 0.5f)) }
        scanButton.setTextColor(color)
    }

    fun setCardNumber(number: String?) = numberEditText.setText(number)

    fun setCardOwnersName(name: String?) = nameEditText.setText(name)

    /**
     * Keeps two digits of each; e.g. (3, 2027) gives "03/27", which onCardInput reads back as
     * March 2027.
     */
    fun setCardExpiry(month: Int, year: Int) = expiryEditText.setText(String.format("%02d/%02d", month, year % 100))

    fun setCardCVC(cvc: String?) = cvcEditText.setText(cvc)

    fun setOnCardInputListener(listener: (Card?) -> Unit) {
        mOnCardInputListener = listener
    }

    fun setScanButtonListener(listener: () -> Unit) = scanButton.setOnClickListener { listener() }

    /** Fills the fields with what the camera read of the card. */
    fun fillCreditCardFromScan(card: CreditCard?) {
        card ?: return
        setCardNumber(card.cardNumber)
        // A month of 0 or less means no expiry was read, so the field keeps its text; a missing
        // CVC or name also leaves its field alone. Each setText reruns the check, so the listener
        // may be called several times during one fill.
        if (card.expiryMonth > 0) setCardExpiry(card.expiryMonth, card.expiryYear)
        card.cvv?.let { setCardCVC(it) }
        card.cardholderName?.let { setCardOwnersName(it) }
    }

    private fun onCardInput() {
        // Non-digits such as spaces are dropped, so "4242 4242 4242 4242" counts as 16 digits.
        val number = numberEditText.text.filter { it.isDigit() }.toString()
        // Accepts M/YY, MM/YY and MM/YYYY, e.g. "7/27" or "07/2027"; any other form gives month
        // and year 0, which fail the check below.
        val expiry = Regex("(\\d{1,2})/(\\d{2}|\\d{4})").matchEntire(expiryEditText.text.trim())
        val month = expiry?.groupValues?.get(1)?.toInt() ?: 0
        // Two-digit years get 2000 added, so 27 becomes 2027.
        val year = expiry?.groupValues?.get(2)?.toInt()?.let { if (it < 100) 2000 + it else it } ?: 0
        val now = Calendar.getInstance()
        val cvc = cvcEditText.text.toString()
        // Calendar.MONTH counts from 0, so in March (value 2) an expiry of 03 in the current year
        // passes and 02 fails.
        val isValid = number.length in 13..19 && isLuhnValid(number) && month in 1..12 && cvc.matches(Regex("\\d{3,4}"))
                && (year > now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && month > now.get(Calendar.MONTH))
        // A blank name is passed to the Card as null.
        val card = if (isValid) Card(number, month, year, cvc, nameEditText.text.toString().ifBlank { null }) else null
        // Invalid input after an invalid state stays silent. Null is sent once, when a valid card
        // stops being valid, and every change that still gives a valid card sends a fresh Card.
        if (card != null || cardObject != null) {
            cardObject = card
            mOnCardInputListener?.invoke(card)
        }
    }

    /**
     * Doubles every second digit counting from the right, takes 9 off any result above 9, and
     * requires the sum to end in 0; e.g. "18" gives 8 + 2 = 10, so it passes.
     */
    private fun isLuhnValid(number: String): Boolean =
        number.reversed().mapIndexed { index, c -> (c - '0').let { if (index % 2 == 1) (it * 2).let { d -> if (d > 9) d - 9 else d } else it } }.sum() % 10 == 0
}
