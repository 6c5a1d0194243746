/*
 * Shows and edits settings for the alarm: its duration, the detection sensitivity, clap and
 * whistle detection, vibration and flashlight, plus buttons for navigation, dialogs and an upgrade
 * offer. onCreateView inflates the binding, and onViewCreated wires the debounced buttons, the
 * duration counter, the seek bar and the toggles. It then observes the view models' LiveData so
 * that stored values fill the views. User input flows from the views into ClapViewModel setters,
 * and a sensitivity change also sends an update intent to MyClapService. settingsViewModel is
 * shared across the activity, while clapViewModel belongs to this fragment.
 */
package org.rentatia.sound.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import com.google.android.gms.ads.interstitial.InterstitialAd
import databinding.SettingBinding
import org.rentatia.sound.ClapViewModel
import org.rentatia.sound.ClickDebouncer
import org.rentatia.sound.DialogHelper
import org.rentatia.sound.MyClapService
import org.rentatia.sound.R
import org.rentatia.sound.SettingsViewModel
import soundlist.NativeAdFragment

class SettingFragment : NativeAdFragment() {
    /**
     * Set in onCreateView; the click handlers and observers reach it through ?. calls, so they do
     * nothing while it is null.
     */
    private var binding: SettingBinding? = null
    /**
     * Throws if read while binding is null, so it is used only right after inflation.
     */
    private val requiredBinding: SettingBinding
        get() = binding!!
    private val clapViewModel by viewModels<ClapViewModel>()
    private val settingsViewModel by activityViewModels<SettingsViewModel>()

    /**
     * Does nothing, so whatever the base class passes about ad loading leaves this screen
     * unchanged.
     */
    override fun updateUI(
        isShowLoading: Boolean,
        isReload: Boolean,
        adKey: String,
        ad: InterstitialAd?
    ) {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = SettingBinding.inflate(
            inflater,
            container,
            false
        )
        return requiredBinding.root
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so a change in upgrade status made while the screen was
        // hidden shows when it returns.
        binding?.upgradeButton?.visibility = if (DialogHelper.isUpgraded()) View.GONE else View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.backButton?.let {
            ClickDebouncer.setDebouncedClickListener(it, 500L) {
                findNavController().popBackStack()
            }
        }
        binding?.upgradeButton?.let {
            ClickDebouncer.setDebouncedClickListener(it, 500L) {
                DialogHelper.showUpgrade(requireActivity())
            }
        }
        binding?.dialogButton?.let {
            ClickDebouncer.setDebouncedClickListener(it, 500L) {
                DialogHelper.showDialog(childFragmentManager)
            }
        }
        binding?.linkText?.let {
            ClickDebouncer.setDebouncedClickListener(it, 500L) {
                DialogHelper.openLink(requireActivity())
            }
        }
        binding?.infoText?.let {
            ClickDebouncer.setDebouncedClickListener(it, 500L) {
                // The cast throws a ClassCastException if the host activity is not an
                // AppCompatActivity.
                DialogHelper.showInfo(requireActivity() as AppCompatActivity)
            }
        }

        // A local copy of the alarm duration, starting at 25 when the LiveData has no value yet.
        // Each tap updates this copy, the view model and the text together.
        var counter = clapViewModel.alarmDuration().value ?: 25

        binding?.decreaseButton?.let {
            ClickDebouncer.setDebouncedClickListener(it, 500L) { // decrease count
                // Lower bound 1: when the count is already 1, a tap leaves the count, the view
                // model and the text unchanged.
                if (counter > 1) {
                    counter -= 1
                    clapViewModel.setAlarmDuration(counter)
                    binding?.countText?.text = counter.toString()
                }
            }
        }
        binding?.increaseButton?.let {
            ClickDebouncer.setDebouncedClickListener(it, 500L) { // increase count
                // Upper bound 45: from 44 a tap gives 45, and later taps change nothing.
                if (counter < 45) {
                    counter += 1
                    clapViewModel.setAlarmDuration(counter)
                    binding?.countText?.text = counter.toString()
                }
            }
        }
        binding?.faqButton?.let {
            ClickDebouncer.setDebouncedClickListener(it, 500L) {
                Navigation.findNavController(
                    requireActivity(),
                    R.id.nav_host_fragment
                ).navigate(SettingFragmentDirections.actionToFaq())
            }
        }

        val sensitivityLevels = mutableListOf(
            0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f
        )
        sensitivityLevels.sort()

        binding?.sensitivitySeekBar?.setOnSeekBarChangeListener(null)
        binding?.sensitivitySeekBar?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?, progress: Int, fromUser: Boolean
                ) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                // The value is committed only on release, so a drag sends one service intent
                // rather than one per step. For example, releasing at progress 3 stores 0.5f.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // A null seek bar falls back to index 1, which is 0.3f.
                    val progress = seekBar?.progress ?: 1
                    val level = sensitivityLevels[progress]
                    clapViewModel.setSensitivity(
                        level
                    )
                    val intent = Intent(
                        context, MyClapService::class.java
                    )
                    intent.action = MyClapService.actionUpdate()
                    intent.putExtra("music", true)
                    // context is null once the fragment is detached, and then no intent is sent.
                    context?.startService(intent)
                }
            }
        )

        settingsViewModel.soundName().observe(viewLifecycleOwner) {
            // For example, the name "rain" is shown as "RAIN.MP3".
            binding?.soundNameText?.text = it.uppercase() + ".MP3"
        }
        // Observers tied to viewLifecycleOwner stop when the view is destroyed, and each one
        // delivers the current value when it starts.
        clapViewModel.alarmDuration().observe(viewLifecycleOwner) {
            binding?.countText?.text = it.toString()
        }
        clapViewModel.clapDetectionEnabled().observe(viewLifecycleOwner) {
            binding?.clapDetectionToggle?.isChecked = it
        }
        clapViewModel.whistleDetectionEnabled().observe(viewLifecycleOwner) {
            binding?.whistleDetectionToggle?.isChecked = it
        }
        clapViewModel.sensitivity().observe(viewLifecycleOwner) {
            // The progress is the level's index, as the listener reads it. A level not in the list
            // gives -1, which the seek bar clamps to 0.
            binding?.sensitivitySeekBar?.progress = sensitivityLevels.indexOf(it)
        }
        clapViewModel.vibrationEnabled().observe(viewLifecycleOwner) {
            binding?.vibrationSwitch?.isChecked = it
        }
        clapViewModel.flashlightEnabled().observe(viewLifecycleOwner) {
            binding?.flashlightSwitch?.isChecked = it
        }

        // These listeners are set before the observers first deliver, so when an observer changes
        // isChecked, the listener also fires and writes the same value back to the view model.
        binding?.clapDetectionToggle?.setOnCheckedChangeListener { _, isChecked ->
            clapViewModel.setClapDetectionEnabled(isChecked)
        }
        binding?.whistleDetectionToggle?.setOnCheckedChangeListener { _, isChecked ->
            clapViewModel.setWhistleDetectionEnabled(isChecked)
        }
        binding?.vibrationSwitch?.setOnCheckedChangeListener { _, isChecked ->
            clapViewModel.setVibrationEnabled(isChecked)
        }
        binding?.flashlightSwitch?.setOnCheckedChangeListener { _, isChecked ->
            clapViewModel.setFlashlightEnabled(isChecked)
        }
    }
}
