/*
 * Mutable record of one-key login data: app id, SDK version, carrier, token, code, and errono for
 * the error code, all held as strings.
 */
package unnamed

data class OneKeyTokenInfo(var CUVersion:String ,
                           var appid: String,
                           var oneKeySdkVersion: String, //OneKeyLoginSdk版本
                           var operator: String, //运营商
                           var token: String,
                           var code: String,
                           var errono:String)//错误码
