package com.moloco.sdk.internal.publisher

import org.json.JSONObject

/**
 * An OpenRTB bid response: {"seatbid": [{"bid": [{"adm": "..."}]}]}.
 */
internal class BidResponse(private val json: JSONObject) {
    /**
     * The ad markup of the first bid.
     */
    fun adMarkup(): String =
        json.getJSONArray("seatbid").getJSONObject(0).getJSONArray("bid").getJSONObject(0).getString("adm")

    companion object {
        fun parse(bidResponseJson: String): BidResponse = BidResponse(JSONObject(bidResponseJson))
    }
}
