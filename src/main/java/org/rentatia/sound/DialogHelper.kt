/*
 * Groups the one-line entry points the screens call for logging, ads, the upgrade purchase, the
 * sound picker, the privacy link and the usage help, each handing off to AdNetwork, Billing or a
 * platform dialog. SoundDialogFragment builds its list from the ringer's sound options and marks
 * the stored sound. When the upgrade is bought, it unlocks every item. A tap on an item either
 * asks for the upgrade or saves the sound through the activity-scoped SettingsViewModel.
 */
package org.rentatia.sound

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.AdNetwork
import billing.Billing
import soundlist.SoundAdapter

/** The dialogs, links, ads and upgrade that the screens reach. */
object DialogHelper {

    fun logEvent(event: String) {
        Log.i("DialogHelper", "event: $event")
    }

    fun showBanner(activity: AppCompatActivity, delayMillis: Int) = AdNetwork.showBanner(activity, delayMillis)

    fun refresh() = AdNetwork.refresh()

    /** Called before the app opens another app's screen. */
    fun beforeExternalLaunch() = AdNetwork.beforeExternalLaunch()

    fun isUpgraded() = Billing.isPurchased()

    fun showUpgrade(activity: Activity) {
        // The callback reports only a failed purchase, as a long toast; a successful one shows
        // nothing here.
        Billing.launchPurchase(activity) { purchased ->
            if (!purchased) Toast.makeText(activity, R.string.upgrade_not_purchased, Toast.LENGTH_LONG).show()
        }
    }

    /** Opens the choice of alarm sound. */
    fun showDialog(fragmentManager: FragmentManager) {
        SoundDialogFragment().show(fragmentManager, "sound_dialog")
    }

    fun openLink(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_link))))
    }

    fun showInfo(activity: AppCompatActivity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.how_to_use_title)
            .setMessage(R.string.how_to_use)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

/** SoundRinger's sounds; a locked one offers the upgrade, another becomes the alarm sound. */
class SoundDialogFragment : DialogFragment() {
    /**
     * Scoped to the activity, so a name saved here reaches every screen that reads soundName().
     */
    private val settingsViewModel: SettingsViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val current = settingsViewModel.soundName().value
        val upgraded = DialogHelper.isUpgraded()
        val items = MyClapService.ringer(requireContext()).getSoundOptions().map {
            // An upgraded user sees every sound unlocked; otherwise each item keeps its own
            // premiumOpened, and selected marks the one whose name equals the stored sound.
            it.copy(selected = it.name == current, premiumOpened = if (upgraded) true else it.premiumOpened)
        }
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = SoundAdapter(items) { item, _, _ ->
            if (item.premiumOpened == false) {
                DialogHelper.showUpgrade(requireActivity())
            } else {
                settingsViewModel.setSoundName(item.name)
                dismiss()
            }
        }
        return AlertDialog.Builder(requireContext()).setTitle(R.string.alarm_sound).setView(list).create()
    }
}
