/*
 * Builds its screen in code rather than from a layout: a scroll view around a single text view
 * holding the FAQ string.
 */
package org.rentatia.sound.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.rentatia.sound.R

/** The questions and answers, as text. */
class FaqFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(inflater.context).apply {
            addView(TextView(context).apply {
                id = R.id.faqText
                // setPadding takes pixels, so the inset is 32 px on every side whatever the screen
                // density.
                setPadding(32, 32, 32, 32)
                setText(R.string.faq)
            })
        }
}
