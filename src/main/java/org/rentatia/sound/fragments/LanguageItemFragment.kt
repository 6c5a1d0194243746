/*
 * Shows a fixed list of sounds in a RecyclerView and goes back to the main screen when any item is
 * tapped. The list is built the first time onResume finds the RecyclerView without an adapter. It
 * is kept in items for the fragment's lifetime and reused when the view is rebuilt. Later resumes
 * that find an adapter only refresh it. The tapped position and the other listener arguments are
 * not used here.
 */
package org.rentatia.sound.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.annotation.SuppressLint
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.rentatia.sound.R
import org.rentatia.sound.SettingsViewModel
import soundlist.LanguageAdapter
import soundlist.SoundFile
import soundlist.NativeAdFragment
import databinding.FragmentLanguageItemBinding

class LanguageItemFragment : NativeAdFragment() {

    private var _binding: FragmentLanguageItemBinding? = null

    private val binding get() = _binding!!
    private val viewModel: SettingsViewModel by activityViewModels()
    /**
     * Outlives onDestroyView, unlike the binding, so a recreated view gets an adapter over the
     * same list.
     */
    private var items: List<SoundFile>? = null


    /**
     * Has the shape of an AdapterView item-click callback but ignores all arguments, so every tap
     * leads to the same navigation.
     */
    private fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {

        navigateIfCurrent(LanguageItemFragmentDirections.actionLanguageItemFragmentToFirstFragment())
    }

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
    ): View? {
        // When the view model reports the name dialog as set, null is returned and the fragment
        // has no view. The binding is still inflated and kept in _binding, so onResume still finds
        // a RecyclerView to set up.
        val isShowNameDialogSet = viewModel.isShowNameDialogSet()
        _binding = FragmentLanguageItemBinding.inflate(inflater, container, false)
        return if (!isShowNameDialogSet) binding.root else null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Silences the lint warning for notifyDataSetChanged, which rebinds every row instead of only
     * the changed ones.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()

        _binding?.recyclerView?.let {
            // A freshly inflated view has no layout manager, so this runs once per view, not once
            // per resume.
            if (it.layoutManager == null) {
                it.layoutManager = LinearLayoutManager(it.context)
            }

            if (it.adapter == null) {

                if (items == null) {

                        // Six entries. Only the first passes true as the fourth argument, and the
                        // third also passes an extra fifth argument of false.
                        items = listOf(
                            SoundFile(
                                R.raw.songclaps,
                                getString(R.string.default_title),
                                R.drawable.sound0,
                                true
                            ),
                            SoundFile(
                                R.raw.muskurgazab,
                                getString(R.string.muskurgazab),
                                R.drawable.sound9,
                                false
                            ),
                            SoundFile(
                                R.raw.nastyg,
                                getString(R.string.nasty_girl),
                                R.drawable.sound2,
                                false,false
                            ),
                            SoundFile(
                                R.raw.rapsa,
                                getString(R.string.rapsangeet),
                                R.drawable.sound1,
                                false
                            ),
                            SoundFile(
                                R.raw.constbar,
                                getString(R.string.constbar),
                                R.drawable.sound3,
                                false
                            ),
                            SoundFile(
                                R.raw.flow,
                                getString(R.string.flow),
                                R.drawable.sound5,
                                false
                            ),

                            )

                }

                // items is non-null here because the block above fills it whenever it is null.
                it.adapter = LanguageAdapter(items!!)
                val languageAdapter = it.adapter as LanguageAdapter
                // Forwards every adapter click to onItemSelected with the same four arguments.
                languageAdapter.setOnItemClickListener { parent, view, position, id ->
                    onItemSelected(
                        parent,
                        view,
                        position,
                        id
                    )
                }
            } else {
                // Reached when the same view resumes with its adapter still attached. All rows are
                // redrawn from the unchanged list.
                it.adapter?.notifyDataSetChanged()
            }


        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


    }


}
