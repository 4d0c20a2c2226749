// Stand-in for the Bukkit JavaPlugin (not the real server): Server fills it in from plugin.yml.
package org.bukkit.plugin.java

import java.io.File
import java.util.logging.Logger
import org.bukkit.Server
import org.bukkit.command.PluginCommand
import org.bukkit.plugin.Plugin

abstract class JavaPlugin : Plugin {
    lateinit var server: Server
        internal set
    lateinit var dataFolder: File
        internal set
    lateinit var logger: Logger
        internal set

    abstract fun onEnable()

    abstract fun onDisable()

    /** Null for a command that plugin.yml does not declare. */
    fun getCommand(name: String): PluginCommand? = server.commands[name]
}
