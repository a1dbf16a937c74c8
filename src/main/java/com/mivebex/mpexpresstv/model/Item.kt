/*
 * Holds one entry's nullable version and url, both null until set.
 */
package com.mivebex.mpexpresstv.model

class Item {
    var version: String? = null

    var url: String? = null
}
