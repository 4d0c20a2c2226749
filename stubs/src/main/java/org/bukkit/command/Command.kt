// Stand-in for the Bukkit command API (not the real server).
package org.bukkit.command

import java.util.logging.Logger

interface CommandSender {
    val name: String

    fun sendMessage(message: String)
}

class ConsoleCommandSender(private val logger: Logger) : CommandSender {
    override val name = "CONSOLE"

    override fun sendMessage(message: String) = logger.info(message)
}

open class Command(val name: String)

class PluginCommand(name: String) : Command(name) {
    private var executor: CommandExecutor? = null

    fun setExecutor(executor: CommandExecutor?) {
        this.executor = executor
    }

    /**
     * Bukkit also sends the command's usage message when the result is false; this stub does not.
     */
    fun execute(sender: CommandSender, label: String, args: Array<String>) = executor?.onCommand(sender, this, label, args) ?: false
}

interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean
}
