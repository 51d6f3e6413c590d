package unnamed

/**
 * 政策内容信息
 */
data class PolicyInfo(val name : String, val localContentUrl : String = "",
                      val contentUrl : String){}
