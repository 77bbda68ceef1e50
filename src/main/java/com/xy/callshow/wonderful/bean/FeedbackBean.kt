package com.xy.callshow.wonderful.bean

/** Body of feedback/add.json: {"content"} */
class FeedbackBean(var content: String?)
