package no.callenex.activity.global.swipereveallayout

/**
 * Keeps the open or closed state of recycled SwipeRevealLayout rows by the id each one shows.
 */
class ViewBinderHelper {
    private val openIds = HashSet<String?>()
    private val layouts = HashMap<String?, SwipeRevealLayout>()
    private var openOnlyOne = false

    // Ties the layout to the id and gives it the state that id last had.
    fun bind(layout: SwipeRevealLayout, id: String?) {
        layouts.values.remove(layout)
        layouts[id] = layout
        layout.onStateChanged = null
        if (id in openIds) layout.open(false) else layout.close(false)
        layout.onStateChanged = { opened -> if (opened) opened(id) else openIds.remove(id) }
    }

    fun setOpenOnlyOne(openOnlyOne: Boolean) {
        this.openOnlyOne = openOnlyOne
    }

    fun closeLayout(id: String?) {
        openIds.remove(id)
        layouts[id]?.close(true)
    }

    private fun opened(id: String?) {
        if (openOnlyOne) {
            openIds.filter { it != id }.forEach { closeLayout(it) }
        }
        openIds.add(id)
    }
}
