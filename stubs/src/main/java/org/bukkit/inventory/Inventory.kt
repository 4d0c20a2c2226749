// Stand-in for the Bukkit inventory API (not the real server): chest menus that keep their items and title.
package org.bukkit.inventory

import org.bukkit.Material
import org.bukkit.inventory.meta.ItemMeta

interface InventoryHolder

class Inventory(val size: Int, val title: String) {
    private val items = arrayOfNulls<ItemStack>(size)

    fun setItem(index: Int, item: ItemStack?) {
        items[index] = item
    }

    fun getItem(index: Int): ItemStack? = items[index]
}

class InventoryView(val topInventory: Inventory) {
    val title get() = topInventory.title
}

class ItemStack(val type: Material) {
    private var meta: ItemMeta? = ItemMeta()

    /** Hands back a copy; setting it stores a copy. */
    var itemMeta: ItemMeta?
        get() = meta?.copy()
        set(value) {
            meta = value?.copy()
        }
}
