package unnamed

/** Body of the auth key request of the verify endpoint: the common fields only. */
class AuthKeyRequest : JsonBody()
