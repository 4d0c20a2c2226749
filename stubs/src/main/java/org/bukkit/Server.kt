// Stand-in for a Minecraft server (not the real one): one world, the player Steve, and the plug-in that
// its plugin.yml names, loaded and enabled as a server would. What it shows goes to out.
package org.bukkit

import java.io.File
import java.io.PrintStream
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.bukkit.command.CommandSender
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.command.PluginCommand
import org.bukkit.entity.Player
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitScheduler
import org.yaml.snakeyaml.Yaml

class Server(private val dir: File, val out: PrintStream) {
    val logger = logger("")
    val worlds = listOf(World("world"))
    val player = Player("Steve", Location(worlds[0], 0.5, 64.0, 0.5), out)
    val console = ConsoleCommandSender(logger)
    val scheduler = BukkitScheduler()
    val pluginManager = PluginManager(logger)
    internal val commands = mutableMapOf<String, PluginCommand>()
    lateinit var plugin: JavaPlugin

    init {
        Bukkit.server = this
        worlds[0].add(player)
    }

    /** Reads plugin.yml from the loader (a plug-in jar, or the class path), creates its main class and enables it. */
    fun load(loader: ClassLoader) {
        val description = Yaml().load<Map<String, Any?>>(loader.getResourceAsStream("plugin.yml"))
        val name = description["name"].toString()
        (description["commands"] as? Map<*, *>)?.keys?.forEach { commands[it.toString()] = PluginCommand(it.toString()) }
        plugin = loader.loadClass(description["main"].toString()).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.server = this
        plugin.dataFolder = File(dir, "plugins/$name")
        plugin.logger = logger("[$name] ")
        logger.info("Enabling $name v${description["version"]}")
        plugin.onEnable()
    }

    fun dispatch(sender: CommandSender, commandLine: String): Boolean {
        val words = commandLine.trim().split(" ")
        val label = words[0].lowercase()
        commands[label]?.let { return it.execute(sender, label, words.drop(1).toTypedArray()) }
        if (label == "say") {
            player.sendMessage("[${sender.name}] ${words.drop(1).joinToString(" ")}")
            return true
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.")
        return false
    }

    fun tick(ticks: Int) = repeat(ticks) { scheduler.tick() }

    fun stop() {
        plugin.onDisable()
        logger.info("Server stopped")
    }

    private fun logger(prefix: String): Logger = object : Logger(null, null) {
        override fun log(record: LogRecord) = out.println("[${record.level}] $prefix${record.message}")
    }
}
