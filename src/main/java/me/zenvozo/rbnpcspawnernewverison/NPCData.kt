/*
 * Holds the stored settings of one NPC: its entity type as a name string, name tag, command and
 * who runs it, behaviour flags, and a location split into a world name and plain coordinates.
 * Helpers turn these values into Bukkit types and back.
 */
package me.zenvozo.rbnpcspawnernewverison

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.EntityType

data class NPCData(
    val uuid: String,
    var entityType: String = "VILLAGER",
    var nameTag: String? = null,
    var nameTagColor: String = "§f",
    var executionCommand: String = "",
    var commandRunner: String = "console", // "console" or "player"
    var canMove: Boolean = true,
    var canTakeDamage: Boolean = true,
    var canMakeNoise: Boolean = true,
    var world: String = "",
    var x: Double = 0.0,
    var y: Double = 0.0,
    var z: Double = 0.0,
    var yaw: Float = 0f,
    var pitch: Float = 0f,
    var interactionUUID: String = ""
) {
    /**
     * An unknown or wrongly cased name such as "villager" makes valueOf throw, so it falls back to
     * VILLAGER.
     */
    fun getEntityType(): EntityType {
        return try {
            EntityType.valueOf(entityType)
        } catch (e: Exception) {
            EntityType.VILLAGER
        }
    }

    /**
     * Returns null when no loaded world has the stored name, including the default "".
     */
    fun getLocation(): Location? {
        val bukkitWorld = Bukkit.getWorld(world) ?: return null
        return Location(bukkitWorld, x, y, z, yaw, pitch)
    }

    fun setLocation(location: Location) {
        // A location without a world stores "", so getLocation later returns null.
        world = location.world?.name ?: ""
        x = location.x
        y = location.y
        z = location.z
        yaw = location.yaw
        pitch = location.pitch
    }

    /**
     * With no name tag, "IRON_GOLEM" becomes "iron golem" and then "Iron golem".
     */
    val displayName: String get() {
        return nameTag ?: entityType.replace('_', ' ').lowercase()
            .replaceFirstChar { it.uppercase() }
    }

    /**
     * Any value other than exactly "player" runs the command from the console.
     */
    fun runsAsPlayer(): Boolean {
        return commandRunner == "player"
    }
}
