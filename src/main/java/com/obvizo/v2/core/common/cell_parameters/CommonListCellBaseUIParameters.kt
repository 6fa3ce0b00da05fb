/*
 * Base style parameters for a list cell. The defaults are left-to-right and SQUARE, and mSectionId
 * is null until generateParameters runs.
 */
package com.obvizo.v2.core.common.cell_parameters

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.data.SettingsConstants.ThumbFormat

/**
 * Style parameters of a list cell for a section. Subclasses fill what they read from the settings
 * in their generateParameters.
 */
open class CommonListCellBaseUIParameters : BaseUIParameters() {
    var mSectionId: String? = null
    var mIsRtl: Boolean = false
    var mThumbFormat: ThumbFormat = ThumbFormat.SQUARE

    /**
     * Here it only stores the id and returns this for chaining. Overrides should call it to keep
     * mSectionId set.
     */
    open fun generateParameters(sectionId: String?): CommonListCellBaseUIParameters {
        mSectionId = sectionId
        return this
    }
}
