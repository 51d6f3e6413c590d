/*
 * Runs once the user confirmed logging out and the login service has logged out.
 */
package unnamed

interface LogoutCallback {
    suspend fun onLogout()
}
