// Stand-in for the Bukkit inventory click event (not the real server).
package org.bukkit.event.inventory

import org.bukkit.entity.HumanEntity
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.inventory.InventoryView

class InventoryClickEvent(val whoClicked: HumanEntity, val view: InventoryView, val slot: Int) : Event(), Cancellable {
    override var isCancelled = false
    val inventory = view.topInventory
    val currentItem = inventory.getItem(slot)
}
