// Stand-in for the Bukkit inventory click event (not the real server).
package org.bukkit.event.inventory

import org.bukkit.entity.HumanEntity
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView

/** The click lands on [slot] of [clickedInventory]: the menu on top unless another is given. */
class InventoryClickEvent(val whoClicked: HumanEntity, val view: InventoryView, val slot: Int, val clickedInventory: Inventory? = view.topInventory) : Event(), Cancellable {
    override var isCancelled = false
    val inventory = view.topInventory
    val currentItem = clickedInventory?.getItem(slot)
}
