/*
 * A Kotlin object, so there is one shared holder of the MercadoPago bridge; Java reaches it
 * through its INSTANCE field.
 */
package com.obvizo.v2.commerce.module.payment.mercadopago

import com.obvizo.v2.commerce.module.payment.GBPaymentModuleManager
import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface

object GBPaymentMercadoPagoModuleManager : GBPaymentModuleManager<IPaymentMercadoPagoModuleInterface>()
