/*
 * Holds the state of one bag reminder, stored per section in the activity's ViewModelProvider.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData

/** What the bag reminder shares with its cells: the bag, and the height each cell reports once laid out. */
class BagReminderViewModel : ViewModel() {
    /**
     * Has no value until the first cell has been laid out.
     */
    val itemCellHeight: MutableLiveData<Int>? = MutableLiveData()
    /**
     * Taken from the repository singleton, so every instance shares one bag.
     */
    val mCommerceBagRepositoryData: CommerceBagRepositoryData? = CommerceRepository.getInstance().bagRepository
}
