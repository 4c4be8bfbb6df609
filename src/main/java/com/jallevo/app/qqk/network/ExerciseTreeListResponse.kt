/*
 * Gson fills the fields by name, including the private ones, and every count stays the string the
 * server sent. The private fields are read through accessor methods; type is the only one that can
 * be set afterwards.
 */
package com.jallevo.app.qqk.network

/**
 * One node of a chapter tree (level "0" chapter, "1" section, "2" leaf) with the counts the server
 * computes from the user's answers and collects.
 */
class ExerciseTreeListResponse {
    var id: String = ""
    private var title: String = ""
    private var level: String = "0"
    private var type: String? = null
    private var children: ArrayList<ExerciseTreeListResponse>? = null
    private var questionCount: String = "0"
    private var collectNum: String = "0"
    private var errorNum: String = "0"
    var hskNum: String = "0"
    var isNum: String = "0"
    var isFirstNum: String = "0"
    var totalCount: String = "0"
    var typedTotalCount: String = "0"
    var doneCount: String = "0"
    var errorCount: String = "0"
    var collectCount: String = "0"
    var sectionId: String = ""
    var lastSectionId: String = ""

    fun getTitle(): String = title

    fun defaultType(): String = level

    /**
     * Falls back to level until setType is called: level "1" with no type gives "1", and after
     * setType("2") it gives "2".
     */
    fun type(): String = type ?: level

    fun setType(type: String) {
        this.type = type
    }

    fun children(): ArrayList<ExerciseTreeListResponse>? = children

    fun questionCount(): String = questionCount

    fun getCollectNum(): String = collectNum

    fun getErrorNum(): String = errorNum
}
