package com.jallevo.app.qqk.course

/** One package of a bought product; times in seconds, expireTime is the moment the package expires. */
class PackageListResponse {
    var productId: String = ""
    var title: String = ""
    /**
     * Numbers stay strings as the server sends them; a field missing from the reply keeps its "0".
     */
    var startTime: String = "0"
    var endTime: String = "0"
    var lessonCount: String = "0"
    var expireTime: String = "0"
}
