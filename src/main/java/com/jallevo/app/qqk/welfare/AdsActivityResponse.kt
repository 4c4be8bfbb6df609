package com.jallevo.app.qqk.welfare

/** The ad shown under a question's parse. */
class AdsActivityResponse {
    /**
     * Both fields default to empty rather than null.
     */
    var imageUrl: String = ""
    var url: String = ""
}
