/*
 * Runs the main on/off screen for clap listening. The icon's image, content description and status
 * text mirror whether MyClapService should listen, and each change sends it a start or stop Intent
 * carrying a "music" extra. onViewCreated sets the first state from MyClapService.isServiceEnabled
 * and adds debounced listeners: the button opens the language list, and the icon either toggles
 * or, without overlay permission, flags recording as stopped and opens the permissions screen.
 * onResume restarts listening once that flag is set and the permission has been granted.
 */
package org.rentatia.sound.fragments

import soundlist.NativeAdFragment

import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.rentatia.sound.DialogHelper
import org.rentatia.sound.MyClapService
import org.rentatia.sound.ClickDebouncer
import org.rentatia.sound.SettingsViewModel
import org.rentatia.sound.Ringer
import org.rentatia.sound.R
import databinding.FragmentAudioBinding

class AudioFragment : NativeAdFragment() {

    private var _binding: FragmentAudioBinding? = null

    /**
     * Non-null accessor, valid only between onCreateView and onDestroyView. The click lambdas use
     * it, so they must not run after the view is destroyed.
     */
    private val binding get() = _binding!!

    private val viewModel: SettingsViewModel by activityViewModels()


    /**
     * Assigned in onCreateView. The disabling branch of the icon listener is its only reader here.
     */
    lateinit var ringer: Ringer

    /**
     * Empty override: this screen ignores the ad state that NativeAdFragment reports.
     */
    override fun updateUI(
        loading: Boolean,
        failed: Boolean,
        text: String,
        ad: InterstitialAd?
    ) {

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentAudioBinding.inflate(inflater, container, false)
        ringer = MyClapService.ringer(requireContext())

        DialogHelper.logEvent("main_screen")
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared so the fragment does not keep the destroyed views. After this, binding throws,
        // which is why onResume reads through _binding?.
        _binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Skips the restart only when permissions are missing and the icon holds the literal "on"
        // stored in onViewCreated. Any other combination goes on to the recording check.
        if (!PermissionsFragment.hasAllRequiredPermissions(requireContext()) && _binding?.imageView?.contentDescription == "on") {
            return
        }
        // Both the stop flag set by the icon listener and overlay permission must hold. Clearing
        // the flag first means later resumes do not send the start Intent again.
        if (MyClapService.isRecordingStop() && context != null && Settings.canDrawOverlays(context)) {
            MyClapService.setRecordingStop(false)
            _binding?.statusLayout?.visibility = View.VISIBLE
            _binding?.imageView?.contentDescription = getString(R.string.enabled)
            _binding?.statusText?.text = getString(R.string.listening_clap_sounds)
            _binding?.imageView?.setImageResource(R.drawable.stat_sys_has_flashing_audio)
            if (activity != null) {
                val intent = Intent(activity, MyClapService::class.java)
                intent.action = MyClapService.actionStart()
                intent.putExtra("music", true)
                activity?.startService(intent)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pops PermissionsFragment and everything above it, inclusive, so Back from here does not
        // reopen the permission screen.
        findNavController().popBackStack(R.id.PermissionsFragment, true)
        _binding?.button?.let { button ->
            ClickDebouncer.setDebouncedClickListener(button, 500L) { v ->
                Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                    .navigate(AudioFragmentDirections.actionFirstFragmentToLanguageItemFragment())
            }
        }

        // Runs on every view creation, so a recreated view sends the start or stop Intent again.
        if (!MyClapService.isServiceEnabled()) {
            binding.statusLayout.visibility = View.INVISIBLE
            binding.imageView.contentDescription = getString(R.string.disabled)
            binding.statusText.text = getString(R.string.enable_clap_sound)
            binding.imageView.setImageResource(R.drawable.off_state_3)
            if (activity != null) {
                val intent = Intent(activity, MyClapService::class.java)
                intent.action = MyClapService.actionStop()
                intent.putExtra("music", true)
                // startService can throw IllegalStateException when the app may not start a
                // service at that moment. It is caught and dropped, so the UI keeps the state it
                // was given.
                try {
                    activity?.startService(intent)
                } catch (e: IllegalStateException) {

                }
            }
        } else {
            binding.statusLayout.visibility = View.VISIBLE
            binding.statusText.text = getString(R.string.listening_clap_sounds)
            // Stores the literal "on", the value onResume compares against, rather than
            // getString(R.string.enabled).
            binding.imageView.contentDescription = "on"
            binding.imageView.setImageResource(R.drawable.stat_sys_has_flashing_audio)
            if (activity != null) {
                val intent = Intent(activity, MyClapService::class.java)
                intent.action = MyClapService.actionStart()
                intent.putExtra("music", true)
                try {
                    activity?.startService(intent)
                } catch (e: IllegalStateException) {

                }
            }

        }

        // The icon's contentDescription holds the toggle state. Any value other than
        // R.string.enabled ("on") takes the enabling branch.
        ClickDebouncer.setDebouncedClickListener(binding.imageView, 500L) { imageView ->
            if (Settings.canDrawOverlays(context)) {
                if (binding.imageView.contentDescription == getString(R.string.enabled)) {
                    DialogHelper.logEvent("clap_disabled")

                    binding.statusText.text = getString(R.string.enable_clap_sound)
                    binding.statusLayout.visibility = View.INVISIBLE
                    binding.imageView.contentDescription = getString(R.string.disabled)
                    binding.imageView.setImageResource(R.drawable.off_state_3)
                    // The lateinit ringer must be assigned before this branch, or access
                    // throws. Sound, vibration and flash are stopped before classification stops.
                    ringer.stopPlayer()
                    ringer.stopVibration()
                    ringer.stopAlarm()
                    ringer.stopClassification()
                    if (activity != null) {
                        val intent = Intent(activity, MyClapService::class.java)
                        intent.action = MyClapService.actionStop()
                        intent.putExtra("music", true)
                        activity?.startService(intent)
                    }

                    // Comes after the stop Intent, so the service is told to stop before the
                    // ringer is marked disabled.
                    ringer.setEnabled(false)

                    DialogHelper.showBanner(requireActivity() as AppCompatActivity, 500)
                } else {
                    DialogHelper.logEvent("clap_enabled")

                    binding.statusLayout.visibility = View.VISIBLE
                    binding.imageView.contentDescription = getString(R.string.enabled)
                    binding.statusText.text = getString(R.string.listening_clap_sounds)
                    binding.imageView.setImageResource(R.drawable.stat_sys_has_flashing_audio)
                    if (activity != null) {
                        val intent = Intent(activity, MyClapService::class.java)
                        intent.action = MyClapService.actionStart()
                        intent.putExtra("music", true)
                        activity?.startService(intent)
                    }
                }
            } else {

                // Without overlay permission, this flag lets onResume start listening once the
                // user comes back with the permission granted.
                MyClapService.setRecordingStop(true)
                DialogHelper.refresh()
                navigateIfCurrent(AudioFragmentDirections.actionFirstFragmentToPermissionsFragment())
            }
        }

        // Posted to the view's queue, so the switch state is written after onViewCreated returns.
        binding.imageView.post {
            postSwitchOn()
        }
    }


    private fun postSwitchOn() {
        // Writes true into the activity-scoped view model each time this view is created, whatever
        // state the icon shows.
        viewModel.switchState().value = true
    }

}
