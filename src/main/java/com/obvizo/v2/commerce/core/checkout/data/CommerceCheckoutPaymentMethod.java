/*
 * Mutable holder for the payment choice, filled by the checkout's rows and read when paying. No
 * call order is needed, but setCustomerSource keeps sourceId in step with the saved source.
 */
package com.obvizo.v2.commerce.core.checkout.data;

import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.users.data.GBCustomerSource;
import com.stripe.android.model.Card;

/**
 * The checkout's payment choice: the payment type, and for a card payment either the card typed in or a saved
 * source of the customer.
 */
public class CommerceCheckoutPaymentMethod {

    /**
     * Starts as UNKNOWN, so a fresh instance is not valid until a type is chosen.
     */
    private GBPaymentServicesInfo.PaymentType selectedPaymentMethod = GBPaymentServicesInfo.PaymentType.UNKNOWN;
    private Card card;
    /**
     * Whether the typed card should be kept for later. It is stored here but not checked here.
     */
    private boolean saveCreditCard;
    private GBCustomerSource customerSource;
    /**
     * Has no setter of its own: it is always the id of customerSource, or null when there is no
     * source.
     */
    private String sourceId;

    public GBPaymentServicesInfo.PaymentType getSelectedPaymentMethod() {
        return selectedPaymentMethod;
    }

    public void setSelectedPaymentMethod(GBPaymentServicesInfo.PaymentType selectedPaymentMethod) {
        this.selectedPaymentMethod = selectedPaymentMethod;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public boolean getSaveCreditCard() {
        return saveCreditCard;
    }

    public void setSaveCreditCard(boolean saveCreditCard) {
        this.saveCreditCard = saveCreditCard;
    }

    public GBCustomerSource getCustomerSource() {
        return customerSource;
    }

    public void setCustomerSource(GBCustomerSource customerSource) {
        this.customerSource = customerSource;
        // Setting the source to null also clears sourceId, which turns one-click off.
        this.sourceId = customerSource != null ? customerSource.id : null;
    }

    public String getSourceId() {
        return sourceId;
    }

    /** A saved card can pay in one click. */
    public boolean isOneClickEnabled() {
        return sourceId != null;
    }

    /** A card payment needs a card or a saved source; an unknown type is never valid. */
    public boolean isPaymentMethodValid() {
        switch (selectedPaymentMethod) {
            case UNKNOWN:
                return false;
            case STRIPE:
                // E.g. STRIPE with a typed card and no saved source is valid, and STRIPE with
                // neither is not. Every other known type needs no card.
                return card != null || customerSource != null;
            default:
                return true;
        }
    }

    /** The service name sent to the payment API. */
    public String getPaymentLabel() {
        return selectedPaymentMethod.getServiceName();
    }
}
