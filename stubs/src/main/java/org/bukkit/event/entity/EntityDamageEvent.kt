// Stand-in for the Bukkit damage event (not the real server).
package org.bukkit.event.entity

import org.bukkit.entity.Entity
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

class EntityDamageEvent(val entity: Entity) : Event(), Cancellable {
    override var isCancelled = false
}
