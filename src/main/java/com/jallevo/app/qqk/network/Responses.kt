package com.jallevo.app.qqk.network

/** The account as the server returns it on login, register and fetchUserInfo. */
class RegisterResponse {
    /**
     * Every field defaults to "" or "0", so a field the server leaves out never reads as null
     * here.
     */
    var userId: String = ""
    var token: String = ""
    var userName: String = ""
    var nickName: String = ""
    var avatarUrl: String = ""
    var doctorType: String = ""
    var doctorTypeName: String = ""
    var gender: String = ""
    /** Seconds since 1970, "" when not set. */
    var birthday: String = ""
    var job: String = ""
    var education: String = ""
    var major: String = ""
    var graduateYear: String = ""
    /**
     * A missing count reads as "0" rather than "", so it can still be parsed as a number.
     */
    var diamondCount: String = "0"
    var examGoal: String = ""
    var examGoalName: String = ""
    /** Summary of the additional profile, "" when there is none. */
    var additionalProfile: String = ""
}

class ExamCategoryResponse {
    var id: String = ""
    var name: String = ""
}

class PublicInfoResponse {
    var protocolUrl: String = ""
    var url: String = ""
}

class AvatarResponse {
    var avatarUrl: String = ""
    var userId: String = ""
}

class TotalInfoResponse {
    var dayCount: String = "0"
    var questionCount: String = "0"
    /**
     * Unlike the other two counts, this one defaults to "" rather than "0".
     */
    var sunbeamCount: String = ""
}

class HistoryRecordResponse {
    var id: String = ""
    var title: String = ""
    var time: String = ""
}

class ExamPaperResponse {
    /**
     * Null when the server sends no questions. VipExamPageActivity turns null into an empty list.
     */
    var questions: ArrayList<ExerciseQuestionResponse>? = null
}

class ExamInfoListResponse {
    var paperId: String = ""
    var title: String = ""
    var errorNum: String = "0"
    var peopleNum: String = "0"
    /**
     * This is the only nullable field here, so readers must handle null as well as "0".
     */
    var progress: String? = "0"
    var finishStatus: String = "0"
    var examLength: String = "0"
}

class ExamVipInfoResponse {
    var titleInfo: String = ""
    var list: ArrayList<ExamInfoListResponse> = ArrayList()
}

class OrderListResponse {
    var orderId: String = ""
    var title: String = ""
    var imageUrl: String = ""
    var goodsType: String = ""
    var orderTime: String = ""
    var payTime: String = ""
    var price: String = ""
    var payWaiting: Boolean = false
    var markBook: Boolean = false
    var markVideo: Boolean = false
}

/** Huawei pay request built by the server from an order. */
class HWResponse {
    var productName: String = ""
    var productDesc: String = ""
    var merchantId: String = ""
    var applicationId: String = ""
    var amount: String = ""
    var requestId: String = ""
    var country: String = ""
    var currency: String = ""
    var merchantName: String = ""
    var sign: String = ""
}

/** Mi, vivo, WeChat and Alipay pay requests built by the server from an order. */
class PayResponse {
    /**
     * PaymentListDialogFragment puts only orderInfo and signature into the PayRequest. The other
     * fields are not read there.
     */
    var orderInfo: String = ""
    var signature: String = ""
    var accessKey: String = ""
    var orderNumber: String = ""
    var nonce: String = ""
    var timestamp: String = ""
    var extra: String = ""
    var notifyUrl: String = ""
}

/** The path segment a shared question link carries after the question id. */
object QuestionUrls {
    /**
     * For example, shareSegment("123") gives "q123.html". The id is inserted as it is, with no
     * encoding.
     */
    fun shareSegment(id: String): String = "q$id.html"
}
