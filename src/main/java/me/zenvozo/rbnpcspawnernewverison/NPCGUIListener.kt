/*
 * Drives creating, editing and deleting NPCs through chest menus and typed chat input, keeping
 * each player's progress in maps keyed by player UUID. Clicks are routed by inventory title to one
 * handler per menu, and each handler acts on the slot number. Creation settings build up in
 * playerNPCSettings until the Finish slot turns them into an NPCData for NPCManager.createNPC. An
 * edit starts from the list menu, which records the NPC's uuid and a copy of its settings; later
 * clicks, picks and chat input change only that copy until Confirm Changes removes and recreates
 * the NPC. Chat input is armed by a marker stored when a menu closes and is used up by the
 * player's next message; quitting clears all five maps.
 */
package me.zenvozo.rbnpcspawnernewverison

import java.util.UUID
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.player.PlayerChatEvent
import org.bukkit.event.player.PlayerQuitEvent

/**
 * All per-player state lives in this instance's maps, so the click, chat and quit handlers share
 * one creation or edit flow only because they run on the same instance.
 */
class NPCGUIListener(private val npcManager: NPCManager) : Listener {
    
    /**
     * The value is a marker: "command" for a new NPC, or "edit_command:" followed by the NPC uuid
     * for an edit. While an entry exists, the next chat message is taken as the command and is not
     * broadcast.
     */
    private val playersInCommandInput = mutableMapOf<UUID, String>()
    /**
     * Works the same way as playersInCommandInput, with the markers "name" and "edit_name:"
     * followed by the NPC uuid.
     */
    private val playersInNameInput = mutableMapOf<UUID, String>()
    /**
     * Created on demand by getOrPut and kept while the player moves between the creation menu,
     * submenus and chat, so choices survive reopening the menu; removed on Finish or quit.
     */
    private val playerNPCSettings = mutableMapOf<UUID, TempNPCSettings>()
    /**
     * Whether an entry exists here decides if mob and colour picks change the edit copy or the
     * creation settings.
     */
    private val playerEditingNPC = mutableMapOf<UUID, String>() // Track which NPC each player is editing
    /**
     * Filled from the stored NPC when it is picked in the list; every edit path returns early if
     * it is missing.
     */
    private val playerPendingChanges = mutableMapOf<UUID, TempNPCSettings>() // Track pending changes before confirmation
    
    /**
     * Mutable settings with the defaults used for a new NPC. nameTagColor holds a two-character §
     * colour code, and commandRunner is switched only between "console" and "player".
     */
    data class TempNPCSettings(
        var entityType: EntityType = EntityType.VILLAGER,
        var nameTag: String? = null,
        var nameTagColor: String = "§f",
        var executionCommand: String = "",
        var commandRunner: String = "console",
        var canMove: Boolean = true,
        var canTakeDamage: Boolean = true,
        var canMakeNoise: Boolean = true
    )
    
    @EventHandler
    fun onInventoryClick(event: InventoryClickEvent) {
        // A click by something other than a Player returns here, before any title check or
        // cancelling.
        val player = event.whoClicked as? Player ?: return
        // The title is the only thing used to tell which menu is open.
        val inventoryTitle = event.view.title
        // A click on an empty slot, or in the player's own inventory below the menu, is only
        // cancelled below; it has no menu item to handle.
        val clickedItem = event.currentItem?.takeIf { event.clickedInventory == event.view.topInventory }
        
        when {
            // List, Edit and Confirm Delete titles match by prefix; the other three must match
            // exactly. Cancelling keeps items from being moved out of or into the menu.
            inventoryTitle.startsWith("§6NPC List") -> {
                event.isCancelled = true
                if (clickedItem != null) handleNPCListClick(event, player, clickedItem)
            }
            inventoryTitle.startsWith("§6Edit NPC") -> {
                event.isCancelled = true
                if (clickedItem != null) handleNPCEditClick(event, player, clickedItem)
            }
            inventoryTitle.startsWith("§cConfirm Delete") -> {
                event.isCancelled = true
                if (clickedItem != null) handleDeleteConfirmationClick(event, player, clickedItem)
            }
            inventoryTitle == "§6NPC Creator" -> {
                event.isCancelled = true
                // The creation, mob and colour handlers take no item argument; the mob and colour
                // handlers read event.currentItem again themselves.
                if (clickedItem != null) handleNPCCreationClick(event, player)
            }
            inventoryTitle == "§6Select Mob Type" -> {
                event.isCancelled = true
                if (clickedItem != null) handleMobSelectionClick(event, player)
            }
            inventoryTitle == "§6Select Name Color" -> {
                event.isCancelled = true
                if (clickedItem != null) handleColorSelectionClick(event, player)
            }
        }
    }
    
    private fun handleNPCCreationClick(event: InventoryClickEvent, player: Player) {
        // The first click on the creation menu creates default settings, so later toggles always
        // have an object to change.
        val settings = playerNPCSettings.getOrPut(player.uniqueId) { TempNPCSettings() }
        // A click here ends an edit left without confirming, so mob and colour picks come back here.
        playerEditingNPC.remove(player.uniqueId)
        
        // Only the slots listed here do anything; a click on any other slot is cancelled above and
        // then ignored.
        when (event.slot) {
            10 -> { // Set Command
                // The menu is closed so the player can type. The "command" marker sends the next
                // message to the creation branch of onPlayerChat, which reopens this menu.
                player.closeInventory()
                player.sendMessage("§aPlease type the command in chat (without /):")
                playersInCommandInput[player.uniqueId] = "command"
            }
            12 -> { // Set Mob Type
                // playerEditingNPC was cleared above, so the mob pick goes to the creation
                // settings.
                NPCGUI.openMobSelectionMenu(player)
            }
            14 -> { // Set Name Tag
                player.closeInventory()
                player.sendMessage("§aPlease type the name tag in chat:")
                playersInNameInput[player.uniqueId] = "name"
            }
            16 -> { // Set Name Tag Color
                NPCGUI.openColorSelectionMenu(player)
            }
            18 -> { // Set Command Runner
                // A two-way toggle: "console" becomes "player", and any other value becomes
                // "console". Example: the default "console" turns into "player", and a second
                // click turns it back.
                settings.commandRunner = if (settings.commandRunner == "console") "player" else "console"
                // The button is rewritten in the open inventory instead of reopening the menu. The
                // other buttons show their state from earlier clicks, and reopening could reset
                // them.
                val item = event.inventory.getItem(18)
                val meta = item?.itemMeta
                when (settings.commandRunner) {
                    "console" -> {
                        meta?.displayName = "§3Command Runner: §cCONSOLE"
                        meta?.lore = listOf(
                            "§7Click to toggle who executes the command",
                            "§7Current: §cConsole",
                            "",
                            "§eConsole: §7Runs as server console (OP)",
                            "§ePlayer: §7Runs as the player who clicked"
                        )
                    }
                    "player" -> {
                        meta?.displayName = "§3Command Runner: §aPLAYER"
                        meta?.lore = listOf(
                            "§7Click to toggle who executes the command",
                            "§7Current: §aPlayer",
                            "",
                            "§eConsole: §7Runs as server console (OP)",
                            "§ePlayer: §7Runs as the player who clicked"
                        )
                    }
                }
                // Bukkit's getItemMeta returns a copy, so the new name and lore reach the item
                // only when the meta is assigned back.
                item?.itemMeta = meta
                // Resends the inventory to the client so the changed button appears at once.
                player.updateInventory()
                // commandRunner is only ever "console" or "player" here; the else branch is there
                // because the value is a String.
                val runnerDisplay = when (settings.commandRunner) {
                    "console" -> "Console"
                    "player" -> "Player"
                    else -> "Console"
                }
                player.sendMessage("§eCommand runner set to: §f$runnerDisplay")
            }
            20 -> { // Set Mob Movement
                // Same in-place toggle pattern as the command runner button, for movement.
                settings.canMove = !settings.canMove
                val item = event.inventory.getItem(20)
                val meta = item?.itemMeta
                if (settings.canMove) {
                    meta?.displayName = "§cSet Mob Moving: §aTRUE"
                    meta?.lore = listOf("§7Click to toggle if the mob can move", "§7Current: §aCan Move")
                } else {
                    meta?.displayName = "§cSet Mob Moving: §cFALSE"
                    meta?.lore = listOf("§7Click to toggle if the mob can move", "§7Current: §cCannot Move")
                }
                item?.itemMeta = meta
                player.updateInventory()
            }
            22 -> { // Set Damage
                // Same toggle pattern, for whether the NPC takes damage.
                settings.canTakeDamage = !settings.canTakeDamage
                val item = event.inventory.getItem(22)
                val meta = item?.itemMeta
                if (settings.canTakeDamage) {
                    meta?.displayName = "§4Set Damage: §aTRUE"
                    meta?.lore = listOf("§7Click to toggle if the mob can take damage", "§7Current: §aCan Take Damage")
                } else {
                    meta?.displayName = "§4Set Damage: §cFALSE"
                    meta?.lore = listOf("§7Click to toggle if the mob can take damage", "§7Current: §cCannot Take Damage")
                }
                item?.itemMeta = meta
                player.updateInventory()
            }
            24 -> { // Set Mob Noise
                // Same toggle pattern, for whether the NPC makes noise.
                settings.canMakeNoise = !settings.canMakeNoise
                val item = event.inventory.getItem(24)
                val meta = item?.itemMeta
                if (settings.canMakeNoise) {
                    meta?.displayName = "§dSet Noise: §aTRUE"
                    meta?.lore = listOf("§7Click to toggle if the mob makes noise", "§7Current: §aCan Make Noise")
                } else {
                    meta?.displayName = "§dSet Noise: §cFALSE"
                    meta?.lore = listOf("§7Click to toggle if the mob makes noise", "§7Current: §cCannot Make Noise")
                }
                item?.itemMeta = meta
                player.updateInventory()
            }
            40 -> { // Finish
                // A fresh random UUID string identifies the new NPC. Edit, delete and chat markers
                // later find the NPC by this string.
                val npcUUID = UUID.randomUUID().toString()
                val npcData = NPCData(
                    uuid = npcUUID,
                    nameTag = settings.nameTag,
                    nameTagColor = settings.nameTagColor,
                    executionCommand = settings.executionCommand,
                    commandRunner = settings.commandRunner,
                    canMove = settings.canMove,
                    canTakeDamage = settings.canTakeDamage,
                    canMakeNoise = settings.canMakeNoise
                )
                // The entity type is stored by its enum name, and the position is the player's
                // location at the moment Finish is clicked.
                npcData.entityType = settings.entityType.name
                npcData.setLocation(player.location)
                
                npcManager.createNPC(player, npcData)
                player.closeInventory()
                player.sendMessage("§aNPC spawned successfully!")
                // The settings are dropped only after createNPC, so the next creation starts from
                // the defaults.
                playerNPCSettings.remove(player.uniqueId)
            }
        }
    }
    
    /**
     * The slot number is used directly as an index into getNPCs(). Example: with 5 NPCs, slot 3
     * opens npcs[3], and slot 7 is ignored. The list menu therefore has to lay out NPCs in that
     * order, starting at slot 0.
     */
    private fun handleNPCListClick(event: InventoryClickEvent, player: Player, clickedItem: org.bukkit.inventory.ItemStack) {
        val npcs = npcManager.getNPCs()
        val slot = event.slot
        
        if (slot < npcs.size) {
            val npc = npcs[slot]
            playerEditingNPC[player.uniqueId] = npc.uuid
            
            // Settings are copied into a separate TempNPCSettings, so toggles change only the copy
            // and the stored NPC stays as it is until Confirm Changes.
            val pendingSettings = TempNPCSettings().apply {
                entityType = npc.getEntityType()
                nameTag = npc.nameTag
                nameTagColor = npc.nameTagColor
                executionCommand = npc.executionCommand
                commandRunner = npc.commandRunner
                canMove = npc.canMove
                canTakeDamage = npc.canTakeDamage
                canMakeNoise = npc.canMakeNoise
            }
            playerPendingChanges[player.uniqueId] = pendingSettings
            
            NPCGUI.openNPCEditMenu(player, npcManager, npc)
        }
    }
    
    private fun handleNPCEditClick(event: InventoryClickEvent, player: Player, clickedItem: org.bukkit.inventory.ItemStack) {
        // Any missing piece of state makes the click a no-op. This includes an NPC removed from
        // the manager after the edit began.
        val npcUUID = playerEditingNPC[player.uniqueId] ?: return
        val originalNPC = npcManager.getNPCByUUID(npcUUID) ?: return
        val pendingSettings = playerPendingChanges[player.uniqueId] ?: return
        
        when (event.slot) {
            10 -> { // Set Command
                player.closeInventory()
                player.sendMessage("§aPlease type the new command in chat (without /):")
                // The marker carries the NPC uuid, and onPlayerChat uses it to look the NPC up
                // again.
                playersInCommandInput[player.uniqueId] = "edit_command:$npcUUID"
            }
            12 -> { // Set Mob Type
                // The editing entry stays set, so the pick in the mob menu goes to the pending
                // copy instead of the creation settings.
                playerEditingNPC[player.uniqueId] = npcUUID
                NPCGUI.openMobSelectionMenu(player)
            }
            14 -> { // Set Name Tag
                player.closeInventory()
                player.sendMessage("§aPlease type the new name tag in chat:")
                playersInNameInput[player.uniqueId] = "edit_name:$npcUUID"
            }
            16 -> { // Set Name Tag Color
                playerEditingNPC[player.uniqueId] = npcUUID
                NPCGUI.openColorSelectionMenu(player)
            }
            18 -> { // Set Command Runner
                pendingSettings.commandRunner = if (pendingSettings.commandRunner == "console") "player" else "console"
                // Reopens the edit menu from the pending values so the button shows its new state;
                // the stored NPC is not touched.
                updateEditMenu(player, npcManager, originalNPC, pendingSettings)
                val runnerDisplay = if (pendingSettings.commandRunner == "console") "Console" else "Player"
                player.sendMessage("§eCommand runner changed to: §f$runnerDisplay")
                player.sendMessage("§7Click 'Confirm Changes' to apply this change")
            }
            20 -> { // Set Mob Movement
                pendingSettings.canMove = !pendingSettings.canMove
                updateEditMenu(player, npcManager, originalNPC, pendingSettings)
                player.sendMessage("§eMovement setting changed to: ${if (pendingSettings.canMove) "§aCan Move" else "§cCannot Move"}")
                player.sendMessage("§7Click 'Confirm Changes' to apply this change")
            }
            22 -> { // Set Damage
                pendingSettings.canTakeDamage = !pendingSettings.canTakeDamage
                updateEditMenu(player, npcManager, originalNPC, pendingSettings)
                player.sendMessage("§eDamage setting changed to: ${if (pendingSettings.canTakeDamage) "§aCan Take Damage" else "§cCannot Take Damage"}")
                player.sendMessage("§7Click 'Confirm Changes' to apply this change")
            }
            24 -> { // Set Mob Noise
                pendingSettings.canMakeNoise = !pendingSettings.canMakeNoise
                updateEditMenu(player, npcManager, originalNPC, pendingSettings)
                player.sendMessage("§eNoise setting changed to: ${if (pendingSettings.canMakeNoise) "§aCan Make Noise" else "§cCannot Make Noise"}")
                player.sendMessage("§7Click 'Confirm Changes' to apply this change")
            }
            31 -> { // Confirm Changes
                applyAllChanges(player, originalNPC, pendingSettings)
            }
            40 -> { // Delete NPC
                // The delete menu finds the NPC again through playerEditingNPC, which stays set
                // while that menu is open.
                NPCGUI.openDeleteConfirmationMenu(player, npcManager, originalNPC)
            }
        }
    }
    
    /**
     * Merges the pending settings with the original uuid, world, position, rotation and
     * interactionUUID, then replaces the stored NPC. It is removed first, so createNPC runs after
     * the old entry for that uuid has already been removed.
     */
    private fun applyAllChanges(player: Player, originalNPC: NPCData, pendingSettings: TempNPCSettings) {
        val updatedNPC = NPCData(
            uuid = originalNPC.uuid,
            entityType = pendingSettings.entityType.name,
            nameTag = pendingSettings.nameTag,
            nameTagColor = pendingSettings.nameTagColor,
            executionCommand = pendingSettings.executionCommand,
            commandRunner = pendingSettings.commandRunner,
            canMove = pendingSettings.canMove,
            canTakeDamage = pendingSettings.canTakeDamage,
            canMakeNoise = pendingSettings.canMakeNoise,
            world = originalNPC.world,
            x = originalNPC.x,
            y = originalNPC.y,
            z = originalNPC.z,
            yaw = originalNPC.yaw,
            pitch = originalNPC.pitch,
            interactionUUID = originalNPC.interactionUUID
        )
        
        npcManager.removeNPC(originalNPC.uuid)
        npcManager.createNPC(player, updatedNPC)
        
        player.sendMessage("§a✅ All changes applied successfully!")
        player.sendMessage("§7NPC has been respawned with new settings")
        player.closeInventory()
        
        // Clearing both maps ends the edit, so later mob or colour picks go back to the creation
        // flow.
        playerPendingChanges.remove(player.uniqueId)
        playerEditingNPC.remove(player.uniqueId)
    }
    
    /**
     * Builds an NPCData only to display it: pending values on top of the original's position and
     * ids. It is passed to openNPCEditMenu and never to the manager. The npcManager parameter
     * hides the class field of the same name.
     */
    private fun updateEditMenu(player: Player, npcManager: NPCManager, originalNPC: NPCData, pendingSettings: TempNPCSettings) {
        val displayNPC = NPCData(
            uuid = originalNPC.uuid,
            entityType = pendingSettings.entityType.name,
            nameTag = pendingSettings.nameTag,
            nameTagColor = pendingSettings.nameTagColor,
            executionCommand = pendingSettings.executionCommand,
            commandRunner = pendingSettings.commandRunner,
            canMove = pendingSettings.canMove,
            canTakeDamage = pendingSettings.canTakeDamage,
            canMakeNoise = pendingSettings.canMakeNoise,
            world = originalNPC.world,
            x = originalNPC.x,
            y = originalNPC.y,
            z = originalNPC.z,
            yaw = originalNPC.yaw,
            pitch = originalNPC.pitch,
            interactionUUID = originalNPC.interactionUUID
        )
        
        NPCGUI.openNPCEditMenu(player, npcManager, displayNPC)
    }
    
    private fun handleDeleteConfirmationClick(event: InventoryClickEvent, player: Player, clickedItem: org.bukkit.inventory.ItemStack) {
        val npcUUID = playerEditingNPC[player.uniqueId] ?: return
        // If the NPC is already gone, the click is ignored and the confirmation menu stays open.
        val npc = npcManager.getNPCByUUID(npcUUID) ?: return
        
        when (event.slot) {
            11 -> { // Confirm Delete
                npcManager.removeNPC(npcUUID)
                player.closeInventory()
                // npc was fetched before removeNPC, so its displayName is still available for the
                // message.
                player.sendMessage("§aNPC '${npc.displayName}' has been deleted and changes saved!")
                playerEditingNPC.remove(player.uniqueId)
                playerPendingChanges.remove(player.uniqueId)
            }
            15 -> { // Cancel
                // Cancel goes back to the edit menu and keeps the pending changes. Without a
                // pending copy the handler returns and the confirmation menu stays open.
                updateEditMenu(player, npcManager, npc, playerPendingChanges[player.uniqueId] ?: return)
            }
        }
    }
    
    private fun handleMobSelectionClick(event: InventoryClickEvent, player: Player) {
        val clickedItem = event.currentItem ?: return
        val meta = clickedItem.itemMeta
        // The enum name comes from the display name: every "§f" is stripped, spaces become
        // underscores, and the text is upper-cased. Example: "§fIron Golem" becomes "IRON_GOLEM".
        val mobName = meta?.displayName?.replace("§f", "")?.replace(' ', '_')?.uppercase()
        
        try {
            // With no display name this falls back to VILLAGER. An unknown name makes valueOf
            // throw IllegalArgumentException, which the catch below reports to the player.
            val entityType = EntityType.valueOf(mobName ?: "VILLAGER")
            val editingNPCUUID = playerEditingNPC[player.uniqueId]
            
            // An entry in playerEditingNPC means an edit is in progress, so the pick changes the
            // pending copy; otherwise it changes the creation settings.
            if (editingNPCUUID != null) {
                val pendingSettings = playerPendingChanges[player.uniqueId] ?: return
                val originalNPC = npcManager.getNPCByUUID(editingNPCUUID) ?: return
                
                pendingSettings.entityType = entityType
                updateEditMenu(player, npcManager, originalNPC, pendingSettings)
                // Turns the enum name into readable text. Example: "IRON_GOLEM" becomes "iron
                // golem" and then "Iron golem".
                player.sendMessage("§eMob type changed to: §f${entityType.name.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }}")
                player.sendMessage("§7Click 'Confirm Changes' to apply this change")
            } else {
                val settings = playerNPCSettings.getOrPut(player.uniqueId) { TempNPCSettings() }
                settings.entityType = entityType
                player.closeInventory()
                // Returns to the creation menu so the player can keep setting options.
                NPCGUI.openNPCCreationMenu(player, npcManager)
                player.sendMessage("§aMob type set to: §f${entityType.name.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }}")
            }
        } catch (e: IllegalArgumentException) {
            player.sendMessage("§cInvalid mob type selected!")
        }
    }
    
    private fun handleColorSelectionClick(event: InventoryClickEvent, player: Player) {
        val clickedItem = event.currentItem ?: return
        val meta = clickedItem.itemMeta
        val colorName = meta?.displayName
        
        if (colorName != null) {
            // The colour code is the first two characters of the item's display name. Example:
            // "§cRed" gives "§c".
            val colorCode = colorName.substring(0, 2)
            val editingNPCUUID = playerEditingNPC[player.uniqueId]
            
            if (editingNPCUUID != null) {
                val pendingSettings = playerPendingChanges[player.uniqueId] ?: return
                val originalNPC = npcManager.getNPCByUUID(editingNPCUUID) ?: return
                
                pendingSettings.nameTagColor = colorCode
                updateEditMenu(player, npcManager, originalNPC, pendingSettings)
                // The colour code comes before the literal text "this color", so the player sees
                // that text in the chosen colour.
                player.sendMessage("§eName color changed to: $colorCode" + "this color")
                player.sendMessage("§7Click 'Confirm Changes' to apply this change")
            } else {
                val settings = playerNPCSettings.getOrPut(player.uniqueId) { TempNPCSettings() }
                settings.nameTagColor = colorCode
                player.closeInventory()
                NPCGUI.openNPCCreationMenu(player, npcManager)
                player.sendMessage("§aName color set to: $colorCode" + "this color")
            }
        }
    }
    
    @EventHandler
    fun onPlayerChat(event: PlayerChatEvent) {
        val player = event.player
        val message = event.message
        
        when {
            // Command input is checked before name input, so if a player had both markers the
            // command would be taken and the name marker would stay.
            playersInCommandInput.containsKey(player.uniqueId) -> {
                // Cancelling keeps the typed text from being broadcast as ordinary chat.
                event.isCancelled = true
                // The !! cannot fail here because containsKey just matched this key.
                val inputType = playersInCommandInput[player.uniqueId]!!
                
                if (inputType.startsWith("edit_command:")) {
                    val npcUUID = inputType.substringAfter("edit_command:")
                    // If the pending copy or the NPC is missing, the handler returns with the
                    // marker still set, so the player's next message is also captured.
                    val pendingSettings = playerPendingChanges[player.uniqueId] ?: return
                    val originalNPC = npcManager.getNPCByUUID(npcUUID) ?: return
                    // The message is stored as typed, without a slash; the confirmation shows it
                    // with "/" in front.
                    pendingSettings.executionCommand = message
                    updateEditMenu(player, npcManager, originalNPC, pendingSettings)
                    playersInCommandInput.remove(player.uniqueId)
                    player.sendMessage("§eCommand changed to: §f/$message")
                    player.sendMessage("§7Click 'Confirm Changes' to apply this change")
                } else {
                    val settings = playerNPCSettings.getOrPut(player.uniqueId) { TempNPCSettings() }
                    settings.executionCommand = message
                    playersInCommandInput.remove(player.uniqueId)
                    player.sendMessage("§aCommand set to: §f/$message")
                    // PlayerChatEvent is Bukkit's synchronous chat event, so this menu is opened
                    // from the server thread.
                    NPCGUI.openNPCCreationMenu(player, npcManager)
                }
            }
            playersInNameInput.containsKey(player.uniqueId) -> {
                event.isCancelled = true
                val inputType = playersInNameInput[player.uniqueId]!!
                
                if (inputType.startsWith("edit_name:")) {
                    val npcUUID = inputType.substringAfter("edit_name:")
                    val pendingSettings = playerPendingChanges[player.uniqueId] ?: return
                    val originalNPC = npcManager.getNPCByUUID(npcUUID) ?: return
                    // The name is stored as typed; its colour is kept separately in nameTagColor.
                    pendingSettings.nameTag = message
                    updateEditMenu(player, npcManager, originalNPC, pendingSettings)
                    playersInNameInput.remove(player.uniqueId)
                    player.sendMessage("§eName changed to: §f$message")
                    player.sendMessage("§7Click 'Confirm Changes' to apply this change")
                } else {
                    val settings = playerNPCSettings.getOrPut(player.uniqueId) { TempNPCSettings() }
                    settings.nameTag = message
                    playersInNameInput.remove(player.uniqueId)
                    player.sendMessage("§aName tag set to: §f$message")
                    NPCGUI.openNPCCreationMenu(player, npcManager)
                }
            }
        }
    }
    
    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) {
        // Clears every map for the player, so unconfirmed edits, half-built NPCs and pending chat
        // markers do not carry over to their next session.
        val player = event.player
        playersInCommandInput.remove(player.uniqueId)
        playersInNameInput.remove(player.uniqueId)
        playerNPCSettings.remove(player.uniqueId)
        playerEditingNPC.remove(player.uniqueId)
        playerPendingChanges.remove(player.uniqueId)
    }
}
