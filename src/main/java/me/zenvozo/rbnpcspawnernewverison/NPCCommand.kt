/*
 * Opens NPCGUI's creation menu for the player who sends the command, handing it the NPCManager
 * this executor was built with. Any other sender gets only a red error line.
 */
package me.zenvozo.rbnpcspawnernewverison

import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class NPCCommand(private val plugin: NPCSpawner, private val npcManager: NPCManager) : CommandExecutor {

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        // The menus open in a player's inventory, so the console is refused.
        if (sender !is Player) {
            sender.sendMessage("§cOnly players can use this command!")
            return true
        }

        NPCGUI.openNPCCreationMenu(sender, npcManager)
        // Both branches return true, so Bukkit never prints the command's usage text.
        return true
    }
}
