/*
 * Responds to right-clicks on interaction entities that carry "npc_uuid" metadata. It looks up the
 * NPC record through NPCManager and dispatches the stored command as the player or the console,
 * then tells the player the result. A second handler cancels damage to tagged non-interaction
 * entities whose record disables damage.
 */
package me.zenvozo.rbnpcspawnernewverison

import org.bukkit.Bukkit
import org.bukkit.entity.EntityType
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.player.PlayerInteractEntityEvent

class NPCEventListener(private val npcManager: NPCManager) : Listener {

    @EventHandler
    fun onPlayerInteractEntity(event: PlayerInteractEntityEvent) {
        val entity = event.rightClicked
        val player = event.player

        if (entity.type == EntityType.INTERACTION &&
            entity.hasMetadata("npc_uuid")) {

            // The click is cancelled for every tagged interaction entity, even when no record or
            // command is found.
            event.isCancelled = true

            // Only the first metadata value under the key is read.
            val npcUUID = entity.getMetadata("npc_uuid").first().asString()
            val npcData = npcManager.getNPCByUUID(npcUUID)

            if (npcData != null && npcData.executionCommand.isNotEmpty()) {
                player.sendMessage("§aExecuting NPC command...")

                try {
                    // One leading slash is removed, since dispatchCommand takes the bare command:
                    // "/spawn" becomes "spawn".
                    val finalCommand = if (npcData.executionCommand.startsWith("/")) {
                        npcData.executionCommand.substring(1)
                    } else {
                        npcData.executionCommand
                    }

                    // The boolean that dispatchCommand returns decides which message the player
                    // sees.
                    val success = if (npcData.runsAsPlayer()) {
                        Bukkit.dispatchCommand(player, finalCommand)
                    } else {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCommand)
                    }

                    if (success) {
                        player.sendMessage("§aCommand executed successfully!")
                    } else {
                        player.sendMessage("§cFailed to execute command!")
                    }
                } catch (e: Exception) {
                    player.sendMessage("§cError executing command: ${e.message}")
                    Bukkit.getLogger().warning("Error executing NPC command: ${e.message}")
                }
            } else {
                // This is also reached when no record matches the stored UUID.
                player.sendMessage("§cThis NPC has no command set!")
            }
        }
    }

    @EventHandler
    fun onEntityDamage(event: EntityDamageEvent) {
        val entity = event.entity

        // Interaction entities are excluded, so only the tagged body is checked against
        // canTakeDamage. Damage goes through when no record matches.
        if (entity.hasMetadata("npc_uuid") &&
            entity.type != EntityType.INTERACTION) {

            val npcUUID = entity.getMetadata("npc_uuid").first().asString()
            val npcData = npcManager.getNPCByUUID(npcUUID)

            if (npcData != null && !npcData.canTakeDamage) {
                event.isCancelled = true
            }
        }
    }
}
