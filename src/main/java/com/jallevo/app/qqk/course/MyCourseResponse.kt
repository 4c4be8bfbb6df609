/*
 * Gson fills these fields by name; keys missing from the reply keep the empty defaults.
 */
package com.jallevo.app.qqk.course

/** One bought product. */
class MyCourseResponse {
    var productId: String = ""
    var title: String = ""
    var payUpdateTime: String = ""
}
