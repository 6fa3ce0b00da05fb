/*
 * Lookup helpers over a list of GBGeoRegion. Each helper scans in list order with an exact,
 * case-sensitive contentEquals and returns on the first match. A null list or no match falls back
 * to an empty string, null, -1 or an empty list. An entry whose compared field is null throws.
 */
package com.obvizo.v2.commerce.core.utils

import com.obvizo.v2.core.data.commerce.models.GBGeoRegion

object ShippingUtils {

    fun getCountryCodeByName(geoRegions: List<GBGeoRegion>?, countryName: String): String{
        // map is used only to iterate; the return inside the inline lambda leaves the whole
        // function at the first match.
        geoRegions?.map {
            if(it.countryName!!.contentEquals(countryName))
                return it.countryCode

        }
        return ""
    }

    fun getCountryNameByCode(geoRegions: List<GBGeoRegion>?, countryCode: String): String{
        geoRegions?.map {
            if(it.countryCode!!.contentEquals(countryCode))
                return it.countryName

        }
        return ""
    }

    fun getCountriesNameList(geoRegions: List<GBGeoRegion>?): List<String>{
        val countryNameList = arrayListOf<String>()
        // Names keep the list's order, and a null list yields an empty list.
        geoRegions?.map {
            countryNameList.add(it.countryName)
        }
        return countryNameList
    }

    fun getGeoRegionFromCountryCode(geoRegions: List<GBGeoRegion>?, countryCode: String): GBGeoRegion?{
        geoRegions?.map {
            if(it.countryCode!!.contentEquals(countryCode))
                return it
        }
        return null
    }

    fun getIndexOfStateCode(geoRegions: List<GBGeoRegion>?, stateCode: String): Int{
        geoRegions?.map {
            if(it.regionCode!!.contentEquals(stateCode))
                // indexOf returns the position of the first element equal to the match. For
                // example, with region codes ["CA", "NY"] and stateCode "NY", the result is 1.
                return geoRegions.indexOf(it)
        }
        return -1
    }
}
