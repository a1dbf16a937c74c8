/*
 * Wraps a response whose "data" array Gson maps onto itemList of Item.
 */
package com.mivebex.mpexpresstv.model.response

import com.mivebex.mpexpresstv.model.Item
import com.google.gson.annotations.SerializedName

class ItemResponse {
    @SerializedName("data")
    val itemList: List<Item> = ArrayList()
}
