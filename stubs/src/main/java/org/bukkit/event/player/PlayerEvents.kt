// Stand-in for the Bukkit player events (not the real server).
package org.bukkit.event.player

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

class PlayerInteractEntityEvent(val player: Player, val rightClicked: Entity) : Event(), Cancellable {
    override var isCancelled = false
}

class PlayerChatEvent(val player: Player, val message: String) : Event(), Cancellable {
    override var isCancelled = false
}

class PlayerQuitEvent(val player: Player) : Event()
