// Stand-in for the Bukkit API (not the real server): only what the plug-in calls, run by Server.
package org.bukkit

import org.bukkit.command.CommandSender
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.entity.Interaction
import org.bukkit.entity.Mob
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder

object Bukkit {
    lateinit var server: Server

    @JvmStatic fun getWorld(name: String): World? = server.worlds.find { it.name == name }

    @JvmStatic fun getWorlds(): List<World> = server.worlds

    /**
     * The owner is ignored in this stub; in Bukkit the inventory's holder is the owner given.
     */
    @JvmStatic fun createInventory(owner: InventoryHolder?, size: Int, title: String) = Inventory(size, title)

    @JvmStatic fun getScheduler() = server.scheduler

    @JvmStatic fun dispatchCommand(sender: CommandSender, commandLine: String) = server.dispatch(sender, commandLine)

    @JvmStatic fun getConsoleSender() = server.console

    @JvmStatic fun getLogger() = server.logger
}

/**
 * Coordinates are fixed here, while Bukkit's Location has setters and changes in place.
 */
class Location(val world: World?, val x: Double, val y: Double, val z: Double, val yaw: Float = 0f, val pitch: Float = 0f)

class World(val name: String) {
    private val all = mutableListOf<Entity>()
    val entities: List<Entity> get() = all.toList()

    fun spawnEntity(location: Location, type: EntityType): Entity =
        add(if (type == EntityType.INTERACTION) Interaction(location) else Mob(type, location))

    internal fun add(entity: Entity) = entity.also { all += it }

    internal fun remove(entity: Entity) = all.remove(entity)
}

enum class Material {
    COMMAND_BLOCK, NAME_TAG, PLAYER_HEAD, LEAD, SHIELD, NOTE_BLOCK, BARRIER,
    VILLAGER_SPAWN_EGG, ZOMBIE_SPAWN_EGG, SKELETON_SPAWN_EGG, CREEPER_SPAWN_EGG, COW_SPAWN_EGG, PIG_SPAWN_EGG,
    SHEEP_SPAWN_EGG, CHICKEN_SPAWN_EGG, IRON_GOLEM_SPAWN_EGG, WITCH_SPAWN_EGG, ENDERMAN_SPAWN_EGG,
    BLACK_WOOL, BLUE_WOOL, GREEN_WOOL, CYAN_WOOL, RED_WOOL, PURPLE_WOOL, ORANGE_WOOL, LIGHT_GRAY_WOOL,
    GRAY_WOOL, LIGHT_BLUE_WOOL, LIME_WOOL, PINK_WOOL, MAGENTA_WOOL, YELLOW_WOOL, WHITE_WOOL
}
