/*
 * Drives the settings screen of the real app under Robolectric: each test opens it from the main
 * activity's action bar, acts on its views, and checks both what the screen shows and what
 * `settings` reads back. Because openSettings launches a fresh main activity each time, a second
 * call shows whether stored values are read back into a new screen. The sound chooser test walks
 * the dialog's list by hand, since its rows only get adapter positions after a layout pass.
 */
package org.rentatia.sound

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import billing.Billing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs J8 and J9: the settings screen, and the choice of alarm sound. */
class SettingsTest : AppTest() {

    /**
     * Every call launches a new main activity and clicks the settings item, so values stored by an
     * earlier screen are read again from settings rather than kept in views.
     */
    private fun openSettings() = launch().also {
        shadowOf(it.get()).clickMenuItem(R.id.action_settings)
        idle()
    }

    @Test
    fun theDurationStaysWithinOneAndFortyFive() {
        // From 2, the first tap gives 1 and the second must leave it at 1, which proves the lower
        // bound.
        settings.put(SoundSettings.DURATION, 2)
        val controller = openSettings()
        repeat(2) { controller.get().tap(R.id.decreaseButton) }
        assertEquals("1", controller.get().view<TextView>(R.id.countText).text)
        assertEquals(1, settings.getAlarmDuration())
        // At 45 one increase must leave 45, which proves the upper bound.
        settings.put(SoundSettings.DURATION, 45)
        val again = openSettings().get()
        again.tap(R.id.increaseButton)
        assertEquals("45", again.view<TextView>(R.id.countText).text)
        assertEquals(45, settings.getAlarmDuration())
    }

    @Test
    fun theSliderKeepsItsLevelAndTellsTheService() {
        val screen = openSettings().get()
        val slider = screen.view<SeekBar>(R.id.sensitivitySeekBar)
        val listener = shadowOf(slider).onSeekBarChangeListener
        // Progress 3 must store 0.5 and progress 6 later stores 0.8, so each slider step is worth
        // 0.1.
        assertEquals(3, slider.progress)
        // Only onStopTrackingTouch is called, as at the end of a drag; it must store the level and
        // send the update action to MyClapService.
        listener.onStopTrackingTouch(slider)
        assertEquals(0.5f, settings.getSensitivity())
        assertEquals(3, slider.progress)
        // Started service intents are drained and only the last is checked, so intents queued
        // before the drag do not count.
        assertEquals(MyClapService.actionUpdate(), generateSequence { shadowOf(app).nextStartedService }.last().action)
        slider.progress = 6
        listener.onStopTrackingTouch(slider)
        assertEquals(0.8f, settings.getSensitivity())
    }

    @Test
    fun togglesAreStoredAndShownAgain() {
        val controller = openSettings()
        // One tap each must turn all four off, so every toggle starts on.
        for (id in listOf(R.id.clapDetectionToggle, R.id.whistleDetectionToggle, R.id.vibrationSwitch, R.id.flashlightSwitch)) controller.get().tap(id)
        assertEquals(listOf(false, false, false, false), listOf(settings.isClapDetectionEnabled(), settings.isWhistleDetectionEnabled(), settings.isVibrationEnabled(), settings.isFlashlightEnabled()))
        val again = openSettings().get()
        // A new screen must show all four switches off, read back from settings.
        assertTrue(listOf(R.id.clapDetectionToggle, R.id.whistleDetectionToggle, R.id.vibrationSwitch, R.id.flashlightSwitch).none { again.view<CompoundButton>(it).isChecked })
    }

    @Test
    fun theButtonsOpenWhatTheyName() {
        val screen = openSettings().get()
        // Billing answers unpurchased unless setPurchasedForTest says otherwise, so the upgrade
        // button shows.
        assertEquals(View.VISIBLE, screen.view<View>(R.id.upgradeButton).visibility)
        screen.tap(R.id.linkText)
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        screen.tap(R.id.infoText)
        assertEquals(screen.getString(R.string.how_to_use), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text)
        ShadowDialog.getLatestDialog().dismiss()
        screen.tap(R.id.faqButton)
        val navigation = Navigation.findNavController(screen, R.id.nav_host_fragment)
        assertEquals(R.id.faqFragment, navigation.currentDestination!!.id)
        assertEquals(screen.getString(R.string.faq), screen.view<TextView>(R.id.faqText).text)
        // popBackStack returns from the FAQ to settings, whose back button must then reach
        // FirstFragment.
        navigation.popBackStack()
        idle()
        screen.tap(R.id.backButton)
        assertEquals(R.id.FirstFragment, navigation.currentDestination!!.id)
        // Billing's purchased state outlives this test, so it is set back to false after the
        // check.
        Billing.setPurchasedForTest(true)
        openSettings().get().let { assertEquals(View.GONE, it.view<View>(R.id.upgradeButton).visibility) }
        Billing.setPurchasedForTest(false)
    }

    @Test
    fun aLockedSoundOffersTheUpgradeAndAnotherIsChosen() {
        val screen = openSettings().get()
        screen.tap(R.id.dialogButton)
        // The chooser's list is the first RecyclerView found in the dialog's window.
        val list = findList(ShadowDialog.getLatestDialog().window!!.decorView)!!
        list.adapter!!.notifyDataSetChanged()
        list.getChildAt(2).performClick() // its position is unknown until the next layout
        idle(100)
        // A click on a row whose position is not yet known chooses nothing, so the sound is still
        // Default.
        assertEquals("Default", settings.getSoundName())
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(6, rows.size)
        // A row is locked when its imageView8 is visible; exactly Apocalypse and Electronic must
        // be.
        val locked = rows.filter { it.findViewById<ImageView>(R.id.imageView8)!!.visibility == View.VISIBLE }
        assertEquals(listOf("Apocalypse", "Electronic"), locked.map { it.findViewById<TextView>(R.id.content)!!.text.toString() })
        // Without a purchase, a locked row only shows the upgrade_not_purchased toast and keeps
        // the old sound.
        locked[0].performClick()
        idle()
        assertEquals(screen.getString(R.string.upgrade_not_purchased), ShadowToast.getTextOfLatestToast())
        assertEquals("Default", settings.getSoundName())
        // The third row is Drum: the screen shows the file name DRUM.MP3 while settings store the
        // name Drum.
        rows[2].performClick()
        idle()
        assertEquals("DRUM.MP3", screen.view<TextView>(R.id.soundNameText).text)
        assertEquals("Drum", settings.getSoundName())
    }

    /**
     * Depth-first search that returns the first RecyclerView under view, or null when there is
     * none.
     */
    private fun findList(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }
}
