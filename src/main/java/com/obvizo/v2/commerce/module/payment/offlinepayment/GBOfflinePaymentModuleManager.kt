/*
 * A Kotlin object holding the single offline payment bridge; the module counts as activated once a
 * bridge is set.
 */
package com.obvizo.v2.commerce.module.payment.offlinepayment

import com.obvizo.v2.commerce.module.payment.GBPaymentModuleManager
import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface

object GBOfflinePaymentModuleManager : GBPaymentModuleManager<IOfflinePaymentModuleInterface>()
