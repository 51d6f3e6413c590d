/*
 * Outcome of a payment started from a web page: the wallet's status code ("9000" is paid) and the
 * data it returned.
 */
package unnamed

class H5PayResult(val resultCode: String, val resultData: String?)
