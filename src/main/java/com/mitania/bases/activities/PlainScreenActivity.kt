/*
 * The whole content is one TextView showing the string resource that the subclass passes in, as
 * AboutYouActivity and LoginActivity do.
 */
package com.mitania.bases.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** A screen that shows one text. */
open class PlainScreenActivity(private val textId: Int) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(textId) })
    }
}
