// Stand-in for the Bukkit entity API (not the real server): entities that live in a World's list.
package org.bukkit.entity

import java.io.PrintStream
import java.util.UUID
import org.bukkit.Location
import org.bukkit.command.CommandSender
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.inventory.InventoryView
import org.bukkit.metadata.MetadataValue

enum class EntityType {
    VILLAGER, ZOMBIE, SKELETON, CREEPER, COW, PIG, SHEEP, CHICKEN, IRON_GOLEM, WITCH, ENDERMAN, INTERACTION, PLAYER
}

open class Entity(val type: EntityType, location: Location) {
    var location = location
        private set
    val uniqueId: UUID = UUID.randomUUID()
    var customName: String? = null
    var isCustomNameVisible = false
    var isInvulnerable = false
    var isSilent = false
    var isGlowing = false
    var isInvisible = false
    val scoreboardTags = mutableSetOf<String>()
    private val metadata = mutableMapOf<String, MetadataValue>()

    fun addScoreboardTag(tag: String) = scoreboardTags.add(tag)

    fun teleport(location: Location): Boolean {
        this.location = location
        return true
    }

    fun remove() {
        location.world?.remove(this)
    }

    fun setMetadata(key: String, value: MetadataValue) {
        metadata[key] = value
    }

    /**
     * One value per key here, so a second plugin's setMetadata replaces the first; Bukkit keeps a
     * value per plugin.
     */
    fun getMetadata(key: String): List<MetadataValue> = listOfNotNull(metadata[key])

    fun hasMetadata(key: String) = key in metadata
}

open class LivingEntity(type: EntityType, location: Location) : Entity(type, location) {
    private var ai = true

    fun hasAI() = ai

    fun setAI(ai: Boolean) {
        this.ai = ai
    }
}

class Mob(type: EntityType, location: Location) : LivingEntity(type, location)

class Interaction(location: Location) : Entity(EntityType.INTERACTION, location) {
    var interactionWidth = 1f
    var interactionHeight = 1f
}

open class HumanEntity(location: Location) : LivingEntity(EntityType.PLAYER, location), InventoryHolder {
    /** The menu the player has open, or null. */
    var openInventory: InventoryView? = null
        /**
         * Null when nothing is open in this stub; Bukkit then gives the player's own inventory
         * view.
         */
        private set

    fun openInventory(inventory: Inventory) = InventoryView(inventory).also { openInventory = it }

    fun closeInventory() {
        openInventory = null
    }
}

class Player(override val name: String, location: Location, private val out: PrintStream) : HumanEntity(location), CommandSender {
    override fun sendMessage(message: String) = out.println("[to $name] $message")

    // No client here: the open menu is read as it stands, so there is nothing to send again.
    fun updateInventory() = Unit
}
