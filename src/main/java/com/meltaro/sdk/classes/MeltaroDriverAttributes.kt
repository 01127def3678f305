/*
 * Wraps the driver's name in a ZendriveDriverAttributes object, which MeltaroConfiguration
 * attaches to the configuration it builds.
 */
package com.meltaro.sdk.classes

import com.zendrive.sdk.ZendriveDriverAttributes

/**
 * Driver attributes to be associated with each driver
 */
class MeltaroDriverAttributes(var firstName: String,
                                var lastName: String,
                                var email: String? = null,
                                var phoneNumber: String? = null) {

    private var internalDriverAttributes = ZendriveDriverAttributes()

    init {
        // The alias is set once, at construction: firstName "X" and lastName "Y" give "X Y". Later
        // changes to firstName or lastName don't reach it.
        internalDriverAttributes.setAlias("$firstName $lastName")
    }

    internal fun toZendriveObject(): ZendriveDriverAttributes {
        return internalDriverAttributes
    }
}
