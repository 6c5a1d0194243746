/*
 * One sound entry: id, name, image resource, plus mutable selection, premium, ad and loading
 * state.
 */
package soundlist

data class SoundFile(
    val id: Int,
    val name: String,
    val image: Int,
    var selected: Boolean = false,
    var premiumOpened: Boolean? = null,
    var nativeAd: Any? = null,
    var loading: Boolean? = false
)
