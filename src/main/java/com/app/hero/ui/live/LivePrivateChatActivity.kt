package com.app.hero.ui.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.app.hero.ui.R

/**
 * The private-chat screen with one user. While it is open, PrivateChatManager keeps that
 * conversation's unread count at 0 ([getCurrentChatId]).
 */
class LivePrivateChatActivity : AppCompatActivity() {

    /** The other user's id, "0" when none was given. */
    fun getCurrentChatId(): String = intent?.getStringExtra(EXTRA_CHAT_ID)?.takeIf { it.isNotEmpty() } ?: "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_chat)
        val name = intent?.getStringExtra(EXTRA_CHAT_NAME)
        findViewById<TextView>(R.id.private_chat_title)?.text = name ?: getCurrentChatId()
    }

    companion object {
        const val EXTRA_CHAT_ID = "chat_id"
        const val EXTRA_CHAT_NAME = "chat_name"

        @JvmStatic
        fun intent(context: Context, chatId: String, chatName: String?): Intent =
            Intent(context, LivePrivateChatActivity::class.java)
                .putExtra(EXTRA_CHAT_ID, chatId)
                .putExtra(EXTRA_CHAT_NAME, chatName)
    }
}
