package com.xy.callshow.wonderful.bean

/** Body of feedback/add.json: {"content","contact"} */
class FeedbackBean(var content: String? = null, var contact: String? = null)
