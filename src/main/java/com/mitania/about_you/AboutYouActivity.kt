/*
 * Shows the about-you string through PlainScreenActivity; start opens it with an explicit intent.
 */
package com.mitania.about_you

import android.content.Context
import android.content.Intent
import com.mitania.R
import com.mitania.bases.activities.PlainScreenActivity

class AboutYouActivity : PlainScreenActivity(R.string.txt_about_you) {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutYouActivity::class.java))
        }
    }
}
