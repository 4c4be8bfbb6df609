package com.jallevo.app.qqk.network

/**
 * One question from the server (id, title, option texts, right answer such as "B", parse) with the
 * state the exercise screens keep on it. [answer] is the user's answer (sent back by submitAnswers).
 */
class ExerciseQuestionResponse {
    var id: String = ""
    var title: String = ""
    var options: ArrayList<String> = ArrayList()
    var rightAnswer: String = ""
    var parse: String = ""
    var answer: ExerciseAnswer? = null
    var answered: Boolean = false
    var showAnswer: Boolean = false
    var showParse: Boolean = false
    var isAnswerable: Boolean = true
    var isHistory: Boolean = false
    var isCollected: Boolean = false

    /**
     * Changes only the local flag; no server call is made here.
     */
    fun collect() {
        isCollected = true
    }

    fun uncollect() {
        isCollected = false
    }

    fun isAnswered(): Boolean = answered

    /**
     * Needs both an answer and an exact string match: "B" against "B" is right, while "b" or "BC"
     * is not.
     */
    fun isRight(): Boolean = answered && answer?.answer == rightAnswer

    /** "" clears the answer. */
    fun setUserAnswer(s: String) {
        // answer and answered are set together, so after this call a non-null answer and
        // isAnswered() agree.
        answer = if (s.isEmpty()) null else ExerciseAnswer(id, s)
        answered = s.isNotEmpty()
    }
}

/** The user's answer to one question: the chosen option letter(s), e.g. "B". */
class ExerciseAnswer(var questionId: String = "", var answer: String = "")
