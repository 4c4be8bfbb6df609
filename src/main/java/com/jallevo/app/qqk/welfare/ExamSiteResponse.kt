package com.jallevo.app.qqk.welfare

/** One mock exam; type "0" special topic, status "0" not signed up. */
class ExamSiteResponse {
    var id: String = ""
    var title: String = ""
    var time: String = ""
    var type: String = ""
    var status: String = ""
    /**
     * The counts are strings defaulting to "0", so callers parse them.
     */
    var enrollCount: String = "0"
    var joinedCount: String = "0"
    var venueCount: String = "0"
}
