// Stand-in for the app's server error: a request the server refused, with its Chinese reason.
package com.jingling.common.network

class ServerException(message: String) : RuntimeException(message)
