package com.jallevo.app.qqk.data

/** A knowledge point of a paper's report with its sections' figures. */
class KnowledgeNode {
    var name: String = ""
    var suffix: String = ""
    var children: ArrayList<ExamStatNode> = ArrayList()
}

/**
 * Figures for one section; counts and accuracy are kept as the server's strings.
 */
class ExamStatNode {
    var title: String = ""
    var totalCount: String = "0"
    var correctCount: String = "0"
    var accuracy: String = "0"
}
