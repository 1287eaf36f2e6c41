/*
 * Carries a failed request's error message and its request type code.
 */
package unnamed

class RequestFailModel(val errorMsg: String, val requestType: Int)
