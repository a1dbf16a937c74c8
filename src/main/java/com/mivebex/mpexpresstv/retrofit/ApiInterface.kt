/*
 * Declares one form-encoded POST to get_live_link.php; each map entry becomes a form field, and
 * the reply parses as ItemResponse.
 */
package com.mivebex.mpexpresstv.retrofit

import com.mivebex.mpexpresstv.model.response.ItemResponse
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiInterface {
    @FormUrlEncoded
    @POST("get_live_link.php")
    fun getLiveUrl(@FieldMap params: Map<String, String>): Call<ItemResponse>
}
