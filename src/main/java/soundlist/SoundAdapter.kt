/*
 * Shows a replaceable list of SoundFile rows with an image, a name, and either a selection
 * checkbox or a premium icon. Clicks go to onItemClick with the clicked item, its position and
 * selectedPosition. selectedPosition is set while rows are bound, so it holds the last selected
 * row that was bound rather than the result of a scan of the list. setItems swaps the list and
 * rebinds every row.
 */
package soundlist

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import databinding.SoundItemBinding
import org.rentatia.sound.R

class SoundAdapter(private var values: List<SoundFile>,
                   private val onItemClick: (SoundFile, Int, Int) -> Unit): RecyclerView.Adapter<SoundAdapter.SoundViewHolder>() {
    private var context: Context? = null
    /**
     * Starts at 0 and changes only when a selected item is bound; it is never cleared. For
     * example, if row 3 was bound as selected and setItems then supplies no selected item, it
     * stays 3.
     */
    private var selectedPosition: Int = 0
    private lateinit var preferences: SharedPreferences

    inner class SoundViewHolder(binding: SoundItemBinding, onItemClicked: (Int) -> Unit): RecyclerView.ViewHolder(binding.root) {
        val soundLayout: LinearLayout = binding.sound
        val imageView: ImageView = binding.imageView2
        val contentText: TextView = binding.content
        val selectedCheckBox: CheckBox = binding.selected
        val premiumIcon: ImageView = binding.imageView8

        init {
            itemView.setOnClickListener {
                // Read at click time rather than bind time, so it follows later inserts and
                // removals. A row whose position is not yet known is ignored.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) onItemClicked(bindingAdapterPosition)
            }
        }

        override fun toString(): String {
            return super.toString() + " '" + contentText.text + "'"
        }
    }

    override fun onBindViewHolder(holder: SoundViewHolder, position: Int) {
        val item = values[position]

        holder.soundLayout.visibility = View.VISIBLE
        holder.imageView.setImageResource(item.image)
        holder.contentText.text = item.name

        // Names are compared with the localized strings; the English fallbacks apply only if
        // context is null.
        val apocalypseName = context?.getString(R.string.apocalypse) ?: "Apocalypse"
        val electronicName = context?.getString(R.string.electronic) ?: "Electronic"

        // Premium sounds that are not opened show the premium icon instead of the checkbox
        if (item.name == apocalypseName && item.premiumOpened == false) {
            holder.premiumIcon.visibility = View.VISIBLE
            holder.selectedCheckBox.visibility = View.GONE
        } else if (item.name == electronicName && item.premiumOpened == false) {
            holder.premiumIcon.visibility = View.VISIBLE
            holder.selectedCheckBox.visibility = View.GONE
        } else {
            holder.premiumIcon.visibility = View.GONE
            holder.selectedCheckBox.visibility = View.VISIBLE
        }
        // The checked state is set even when the checkbox is hidden, so it is correct once the
        // checkbox reappears.
        holder.selectedCheckBox.isChecked = item.selected
        if (item.selected) {
            selectedPosition = holder.bindingAdapterPosition
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoundViewHolder {
        context = parent.context

        preferences = parent.context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE)

        val binding = SoundItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The lambda reads values and selectedPosition at click time, so after setItems it indexes
        // the new list.
        return SoundViewHolder(binding, {
            onItemClick(values[it], it, selectedPosition)
        })
    }

    override fun getItemCount(): Int = values.size

    fun setItems(values: List<SoundFile>) {
        this.values = values
        // Rebinds every visible row, which also lets selectedPosition pick up a selected item from
        // the new list.
        notifyDataSetChanged()
    }
}
