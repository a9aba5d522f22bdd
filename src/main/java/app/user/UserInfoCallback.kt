/*
 * Declares one callback receiving userId, headUrl and userName, each nullable.
 */
package app.user

interface UserInfoCallback {
    fun onUserInfoReceived(userId: String?, headUrl: String?, userName: String?)
}
