/*
 * The pending in-app WeChat payment: the emitter that gets the result code once WeChat answers.
 */
package unnamed

import io.reactivex.SingleEmitter

class WechatPayObserver(@JvmField val emitter: SingleEmitter<String>)
