/*
 * Binds each SoundFile in a fixed list to a row that shows its image and name. Row clicks are
 * registered through ClickDebouncer with a value of 500 and forwarded to the
 * AdapterView.OnItemClickListener given to setOnItemClickListener. That listener is read when a
 * click fires, so it can be set or replaced after rows are bound.
 */
package soundlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import databinding.LanguageItemBinding
import org.rentatia.sound.ClickDebouncer

class LanguageAdapter(
    private val values: List<SoundFile>
) :
    RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    private var context: Context? = null
    private var itemClickListener: AdapterView.OnItemClickListener? = null
    // Sets the listener notified when an item is clicked
    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        this.itemClickListener = listener
    }
    /**
     * Holds the views from the binding so each bind only assigns values.
     */
    inner class LanguageViewHolder(binding: LanguageItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val languageLayout: LinearLayout = binding.language
        val imageView: ImageView = binding.imageView2
        val contentText: TextView = binding.content
        override fun toString(): String {
            return super.toString() + " '" + contentText.text + "'"
        }
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val item = values[position]

        // Forced visible on every bind, whatever state the recycled holder had before.
        holder.languageLayout.visibility = View.VISIBLE
        holder.imageView.setImageResource(item.image)
        holder.contentText.text = item.name

        // The listener receives null for both parent and view, the position captured at bind time,
        // and 0 as id. If itemClickListener is null when the click fires, the click is dropped.
        ClickDebouncer.setDebouncedClickListener(holder.itemView, 500, { v ->
            itemClickListener?.onItemClick(null, null, position, 0)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        context = parent.context
        // Passing false for attachToParent leaves attaching to RecyclerView, while the parent
        // still supplies layout params.
        val binding = LanguageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LanguageViewHolder(binding)
    }

    override fun getItemCount(): Int = values.size
}
