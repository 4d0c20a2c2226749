// The start of the stand-in server (not a real Minecraft server): loads the plug-in jar named by the
// first argument, then does one action a line from standard input until "stop" or the end of input.
package standin

import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.PrintStream
import java.net.URLClassLoader
import org.bukkit.Location
import org.bukkit.Server
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.player.PlayerChatEvent
import org.bukkit.event.player.PlayerInteractEntityEvent
import org.bukkit.event.player.PlayerQuitEvent

fun main(args: Array<String>) {
    val server = Server(File("").absoluteFile, PrintStream(FileOutputStream(FileDescriptor.out), true, "UTF-8"))
    server.load(URLClassLoader(arrayOf(File(args[0]).toURI().toURL()), Server::class.java.classLoader))
    val input = System.`in`.bufferedReader(Charsets.UTF_8)
    while (true) {
        val line = input.readLine()?.trim() ?: "stop"
        server.act(line)
        if (line == "stop") break
    }
}

/** Does one typed action as the player, the console or the server, and prints what it shows. */
fun Server.act(line: String) {
    val action = line.substringBefore(' ')
    val rest = line.substringAfter(' ', "")
    val world = worlds[0]
    fun entity(number: String) = world.entities.getOrNull(number.toInt() - 1) ?: error("no entity $number")
    fun at(xyz: String) = xyz.split(' ').map { it.toDouble() }.let {
        require(it.size == 3) { "give x y z" }
        Location(world, it[0], it[1], it[2])
    }
    try {
        when {
            line.isEmpty() -> Unit
            line.startsWith("/") -> dispatch(player, line.substring(1))
            action == "console" -> dispatch(console, rest)
            action == "chat" -> {
                val event = PlayerChatEvent(player, rest)
                pluginManager.callEvent(event)
                if (!event.isCancelled) out.println("<${player.name}> $rest")
            }
            action == "menu" -> {
                val view = player.openInventory ?: return out.println("No menu is open")
                out.println(view.title)
                for (slot in 0 until view.topInventory.size) {
                    val item = view.topInventory.getItem(slot) ?: continue
                    val meta = item.itemMeta
                    out.println((listOf("$slot: ${meta?.displayName ?: item.type}") + meta?.lore.orEmpty()).joinToString(" | "))
                }
            }
            action == "click" -> {
                val view = player.openInventory ?: return out.println("No menu is open")
                val slot = rest.toInt()
                require(slot in 0 until view.topInventory.size) { "no slot $slot in this menu" }
                // Bukkit builds InventoryClickEvent from the view, slot type, slot, click and
                // action; this stub takes only the player, view and slot.
                pluginManager.callEvent(InventoryClickEvent(player, view, slot))
            }
            action == "close" -> player.closeInventory()
            action == "entities" -> world.entities.forEachIndexed { index, entity -> out.println(describe(index + 1, entity)) }
            action == "spawn" -> out.println("Spawned " + describe(world.entities.size + 1, world.spawnEntity(player.location, EntityType.valueOf(rest.uppercase()))))
            action == "goto" -> player.teleport(at(rest))
            action == "move" -> {
                val number = rest.substringBefore(' ')
                val entity = entity(number)
                if (entity is LivingEntity && !entity.hasAI()) out.println("Entity $number has no AI and does not walk")
                else entity.teleport(at(rest.substringAfter(' ')))
            }
            action == "rightclick" -> pluginManager.callEvent(PlayerInteractEntityEvent(player, entity(rest)))
            action == "hit" -> {
                val entity = entity(rest)
                // Unlike Bukkit, where an EntityDamageEvent also takes a damage cause and an
                // amount, this stub event is built from the entity alone, and the printed outcome
                // comes only from the cancel flag and isInvulnerable.
                val event = EntityDamageEvent(entity)
                pluginManager.callEvent(event)
                out.println("Hit $rest: " + if (event.isCancelled) "cancelled" else if (entity.isInvulnerable) "invulnerable, no damage" else "took damage")
            }
            action == "tick" -> tick(if (rest.isEmpty()) 1 else rest.toInt())
            action == "quit" -> {
                // Bukkit's PlayerQuitEvent also takes a quit message; this stub takes only the
                // player, who is shown rejoining at once.
                pluginManager.callEvent(PlayerQuitEvent(player))
                player.closeInventory()
                out.println("${player.name} left the game\n${player.name} joined the game")
            }
            action == "stop" -> stop()
            else -> out.println("Unknown action: $action")
        }
    } catch (e: Exception) {
        out.println("Cannot do '$line': ${e.message}")
    }
}

private fun describe(number: Int, entity: Entity): String {
    val location = entity.location
    val flags = listOfNotNull(
        "glowing".takeIf { entity.isGlowing },
        "no-AI".takeIf { entity is LivingEntity && !entity.hasAI() },
        "invulnerable".takeIf { entity.isInvulnerable },
        "silent".takeIf { entity.isSilent },
        entity.getMetadata("npc_uuid").firstOrNull()?.let { "npc_uuid=${it.asString()}" }
    )
    val name = (entity as? Player)?.name ?: entity.customName ?: "-"
    return "$number: ${entity.type} ${location.x} ${location.y} ${location.z} $name ${flags.joinToString(" ")}".trim()
}
