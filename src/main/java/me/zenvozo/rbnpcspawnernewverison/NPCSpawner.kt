/*
 * Serves as the plugin entry point. On enable it builds NPCManager and wires it into the commands
 * and listeners, and on disable it persists the NPCs.
 */
package me.zenvozo.rbnpcspawnernewverison

import org.bukkit.plugin.java.JavaPlugin

class NPCSpawner : JavaPlugin() {

    private lateinit var npcManager: NPCManager
    private lateinit var guiListener: NPCGUIListener

    override fun onEnable() {
        npcManager = NPCManager(this)
        guiListener = NPCGUIListener(npcManager)

        // Records are loaded before the teleport task starts and before commands and listeners can
        // query them.
        npcManager.loadNPCs()
        npcManager.startTeleportTask()

        getCommand("rbnpc")?.setExecutor(NPCCommand(this, npcManager))
        getCommand("rbnpclist")?.setExecutor(NPCListCommand(this, npcManager))

        server.pluginManager.registerEvents(guiListener, this)
        server.pluginManager.registerEvents(NPCEventListener(npcManager), this)

        logger.info("NPCSpawner has been enabled!")
    }

    override fun onDisable() {
        // The task is stopped before the final save.
        npcManager.stopTeleportTask()
        npcManager.saveNPCs()
        logger.info("NPCSpawner has been disabled!")
    }
}
