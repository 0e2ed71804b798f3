/*
 * Shows the login string. With clearTask it starts in a new task and clears every existing
 * activity, so Back cannot return to them.
 */
package com.mitania.login

import android.content.Context
import android.content.Intent
import com.mitania.R
import com.mitania.bases.activities.PlainScreenActivity

class LoginActivity : PlainScreenActivity(R.string.txt_login) {
    companion object {
        @JvmStatic
        fun start(context: Context, clearTask: Boolean) {
            context.startActivity(Intent(context, LoginActivity::class.java).apply {
                if (clearTask) flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        }
    }
}
