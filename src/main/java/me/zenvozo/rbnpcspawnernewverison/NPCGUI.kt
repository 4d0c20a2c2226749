/*
 * Builds the chest-style inventory menus a player uses to create, list, edit and delete NPCs, and
 * to pick a mob type or a name color. Each method creates a fresh inventory, fills fixed slots
 * with labeled icon items, and opens it for the player; none of them handles clicks or changes NPC
 * data. The edit, list and delete menus take their labels from an NPCData or from
 * NPCManager.getNPCs(), while the creation menu shows fixed default labels. Two shared tables, one
 * of mob icons and one of color choices, supply the icons, so the list, edit and selection menus
 * show matching materials.
 */
package me.zenvozo.rbnpcspawnernewverison

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/**
 * Holds only a companion object, so every menu is opened as NPCGUI.openX(...) without creating an
 * instance.
 */
class NPCGUI {
    companion object {
        /**
         * Maps each supported mob type to the spawn egg used as its icon. A type missing from this
         * map falls back at each call site; the list and edit menus use a villager egg in that
         * case.
         */
        private val mobIcons = mapOf(
            EntityType.VILLAGER to Material.VILLAGER_SPAWN_EGG,
            EntityType.ZOMBIE to Material.ZOMBIE_SPAWN_EGG,
            EntityType.SKELETON to Material.SKELETON_SPAWN_EGG,
            EntityType.CREEPER to Material.CREEPER_SPAWN_EGG,
            EntityType.COW to Material.COW_SPAWN_EGG,
            EntityType.PIG to Material.PIG_SPAWN_EGG,
            EntityType.SHEEP to Material.SHEEP_SPAWN_EGG,
            EntityType.CHICKEN to Material.CHICKEN_SPAWN_EGG,
            EntityType.IRON_GOLEM to Material.IRON_GOLEM_SPAWN_EGG,
            EntityType.WITCH to Material.WITCH_SPAWN_EGG,
            EntityType.ENDERMAN to Material.ENDERMAN_SPAWN_EGG
        )

        /**
         * Ordered color choices, each pairing a label that starts with a § formatting code with a
         * wool block as its icon. List order is slot order in the color menu, so Black lands in
         * slot 0 and White in slot 15. Dark Aqua and Aqua both use CYAN_WOOL, so the material
         * alone does not tell those two apart; the label and the slot do.
         */
        private val colorOptions = listOf(
            "§0Black" to Material.BLACK_WOOL,
            "§1Dark Blue" to Material.BLUE_WOOL,
            "§2Dark Green" to Material.GREEN_WOOL,
            "§3Dark Aqua" to Material.CYAN_WOOL,
            "§4Dark Red" to Material.RED_WOOL,
            "§5Dark Purple" to Material.PURPLE_WOOL,
            "§6Gold" to Material.ORANGE_WOOL,
            "§7Gray" to Material.LIGHT_GRAY_WOOL,
            "§8Dark Gray" to Material.GRAY_WOOL,
            "§9Blue" to Material.LIGHT_BLUE_WOOL,
            "§aGreen" to Material.LIME_WOOL,
            "§bAqua" to Material.CYAN_WOOL,
            "§cRed" to Material.PINK_WOOL,
            "§dLight Purple" to Material.MAGENTA_WOOL,
            "§eYellow" to Material.YELLOW_WOOL,
            "§fWhite" to Material.WHITE_WOOL
        )

        /**
         * Shows the blank creation form in five rows of nine. The settings sit on alternating
         * slots 10–16 and 18–24, and the spawn button sits in the middle of the bottom row. The
         * "Current" and "Default" lore text is fixed and reads no NPC state.
         */
        fun openNPCCreationMenu(player: Player, npcManager: NPCManager) {
            val gui = Bukkit.createInventory(player, 45, "§6NPC Creator")

            // Command item
            val commandItem = ItemStack(Material.COMMAND_BLOCK)
            // itemMeta hands back a copy, so each block edits that copy and assigns it back before
            // placing the item. Without the assignment the item would appear with no custom name
            // or lore.
            val commandMeta = commandItem.itemMeta
            commandMeta?.displayName = "§aSet Execution Command"
            commandMeta?.lore = listOf("§7Click to set the command", "§7that will run when NPC is clicked")
            commandItem.itemMeta = commandMeta
            gui.setItem(10, commandItem)

            // Mob type selection
            val mobTypeItem = ItemStack(Material.VILLAGER_SPAWN_EGG)
            val mobTypeMeta = mobTypeItem.itemMeta
            mobTypeMeta?.displayName = "§bSelect Mob Type"
            mobTypeMeta?.lore = listOf("§7Click to select the mob type", "§7Default: Villager")
            mobTypeItem.itemMeta = mobTypeMeta
            gui.setItem(12, mobTypeItem)

            // NameTag
            val nameTagItem = ItemStack(Material.NAME_TAG)
            val nameTagMeta = nameTagItem.itemMeta
            nameTagMeta?.displayName = "§eSet NameTag"
            nameTagMeta?.lore = listOf("§7Click to set the NPC's name")
            nameTagItem.itemMeta = nameTagMeta
            gui.setItem(14, nameTagItem)

            // NameTag Color
            val colorItem = ItemStack(Material.WHITE_WOOL)
            val colorMeta = colorItem.itemMeta
            colorMeta?.displayName = "§6Set NameTag Color"
            colorMeta?.lore = listOf("§7Click to set the name color", "§7Current: §fWhite")
            colorItem.itemMeta = colorMeta
            gui.setItem(16, colorItem)

            // Command Runner Toggle
            val runnerItem = ItemStack(Material.PLAYER_HEAD)
            val runnerMeta = runnerItem.itemMeta
            runnerMeta?.displayName = "§3Command Runner: §cCONSOLE"
            runnerMeta?.lore = listOf(
                "§7Click to toggle who executes the command",
                "§7Current: §cConsole",
                "",
                "§eConsole: §7Runs as server console (OP)",
                "§ePlayer: §7Runs as the player who clicked"
            )
            runnerItem.itemMeta = runnerMeta
            gui.setItem(18, runnerItem)

            // Mob Moving
            val moveItem = ItemStack(Material.LEAD)
            val moveMeta = moveItem.itemMeta
            moveMeta?.displayName = "§cSet Mob Moving: §aTRUE"
            moveMeta?.lore = listOf("§7Click to toggle if the mob can move", "§7Current: §aCan Move")
            moveItem.itemMeta = moveMeta
            gui.setItem(20, moveItem)

            // Damage
            val damageItem = ItemStack(Material.SHIELD)
            val damageMeta = damageItem.itemMeta
            damageMeta?.displayName = "§4Set Damage: §aTRUE"
            damageMeta?.lore = listOf("§7Click to toggle if the mob can take damage", "§7Current: §aCan Take Damage")
            damageItem.itemMeta = damageMeta
            gui.setItem(22, damageItem)

            // Noise
            val noiseItem = ItemStack(Material.NOTE_BLOCK)
            val noiseMeta = noiseItem.itemMeta
            noiseMeta?.displayName = "§dSet Noise: §aTRUE"
            noiseMeta?.lore = listOf("§7Click to toggle if the mob makes noise", "§7Current: §aCan Make Noise")
            noiseItem.itemMeta = noiseMeta
            gui.setItem(24, noiseItem)

            // Confirm button
            val confirmItem = ItemStack(Material.LIME_WOOL)
            val confirmMeta = confirmItem.itemMeta
            confirmMeta?.displayName = "§2§lCONFIRM & SPAWN"
            confirmMeta?.lore = listOf("§7Click to spawn the NPC", "§7at your current location")
            confirmItem.itemMeta = confirmMeta
            // Slot 40 holds the spawn button here but the delete button in the edit menu, so the
            // two menus differ at that slot only by title and item.
            gui.setItem(40, confirmItem)

            player.openInventory(gui)
        }

        /**
         * Uses the same layout as the creation menu but fills it from npcData. The confirm button
         * moves up to slot 31 so that slot 40 can hold delete.
         */
        fun openNPCEditMenu(player: Player, npcManager: NPCManager, npcData: NPCData) {
            val gui = Bukkit.createInventory(player, 45, "§6Edit NPC - ${npcData.displayName}")

            // Command item
            val commandItem = ItemStack(Material.COMMAND_BLOCK)
            val commandMeta = commandItem.itemMeta
            commandMeta?.displayName = "§aEdit Execution Command"
            commandMeta?.lore = listOf("§7Current: §f${npcData.executionCommand}", "§7Click to change the command")
            commandItem.itemMeta = commandMeta
            gui.setItem(10, commandItem)

            // Mob type selection
            val mobTypeItem = ItemStack(mobIcons[npcData.getEntityType()] ?: Material.VILLAGER_SPAWN_EGG)
            val mobTypeMeta = mobTypeItem.itemMeta
            mobTypeMeta?.displayName = "§bChange Mob Type"
            // The label formats the stored type string, not the value from getEntityType() that
            // picks the icon. For example, IRON_GOLEM becomes "iron golem" and then "Iron golem",
            // because only the first character is upper-cased.
            mobTypeMeta?.lore = listOf("§7Current: §f${npcData.entityType.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }}", "§7Click to change mob type")
            mobTypeItem.itemMeta = mobTypeMeta
            gui.setItem(12, mobTypeItem)

            // NameTag
            val nameTagItem = ItemStack(Material.NAME_TAG)
            val nameTagMeta = nameTagItem.itemMeta
            nameTagMeta?.displayName = "§eEdit NameTag"
            // A null name tag is shown as None.
            nameTagMeta?.lore = listOf("§7Current: §f${npcData.nameTag ?: "None"}", "§7Click to change name")
            nameTagItem.itemMeta = nameTagMeta
            gui.setItem(14, nameTagItem)

            // NameTag Color
            val colorItem = ItemStack(Material.WHITE_WOOL)
            val colorMeta = colorItem.itemMeta
            colorMeta?.displayName = "§6Edit NameTag Color"
            colorMeta?.lore = listOf("§7Current color: ${npcData.nameTagColor}this", "§7Click to change color")
            colorItem.itemMeta = colorMeta
            gui.setItem(16, colorItem)

            // Command Runner Toggle
            val runnerItem = ItemStack(Material.PLAYER_HEAD)
            val runnerMeta = runnerItem.itemMeta
            // One runner label feeds both the display name and the lore, so the two always agree.
            val runnerText = if (npcData.runsAsPlayer()) "§aPLAYER" else "§cCONSOLE"
            runnerMeta?.displayName = "§3Command Runner: $runnerText"
            runnerMeta?.lore = listOf(
                "§7Click to toggle who executes the command",
                "§7Current: $runnerText",
                "",
                "§eConsole: §7Runs as server console (OP)",
                "§ePlayer: §7Runs as the player who clicked"
            )
            runnerItem.itemMeta = runnerMeta
            gui.setItem(18, runnerItem)

            // Mob Moving
            val moveItem = ItemStack(Material.LEAD)
            val moveMeta = moveItem.itemMeta
            // Each toggle picks its name and lore from the same boolean, green for true and red
            // for false.
            moveMeta?.displayName = "§cSet Mob Moving: ${if (npcData.canMove) "§aTRUE" else "§cFALSE"}"
            moveMeta?.lore = listOf("§7Click to toggle if the mob can move", "§7Current: ${if (npcData.canMove) "§aCan Move" else "§cCannot Move"}")
            moveItem.itemMeta = moveMeta
            gui.setItem(20, moveItem)

            // Damage
            val damageItem = ItemStack(Material.SHIELD)
            val damageMeta = damageItem.itemMeta
            damageMeta?.displayName = "§4Set Damage: ${if (npcData.canTakeDamage) "§aTRUE" else "§cFALSE"}"
            damageMeta?.lore = listOf("§7Click to toggle if the mob can take damage", "§7Current: ${if (npcData.canTakeDamage) "§aCan Take Damage" else "§cCannot Take Damage"}")
            damageItem.itemMeta = damageMeta
            gui.setItem(22, damageItem)

            // Noise
            val noiseItem = ItemStack(Material.NOTE_BLOCK)
            val noiseMeta = noiseItem.itemMeta
            noiseMeta?.displayName = "§dSet Noise: ${if (npcData.canMakeNoise) "§aTRUE" else "§cFALSE"}"
            noiseMeta?.lore = listOf("§7Click to toggle if the mob makes noise", "§7Current: ${if (npcData.canMakeNoise) "§aCan Make Noise" else "§cCannot Make Noise"}")
            noiseItem.itemMeta = noiseMeta
            gui.setItem(24, noiseItem)

            // Confirm Changes button
            val confirmChangesItem = ItemStack(Material.LIME_WOOL)
            val confirmChangesMeta = confirmChangesItem.itemMeta
            confirmChangesMeta?.displayName = "§2§lCONFIRM CHANGES"
            confirmChangesMeta?.lore = listOf("§7Click to apply all changes", "§7This will respawn the NPC with new settings", "§aAll changes will be saved immediately")
            confirmChangesItem.itemMeta = confirmChangesMeta
            gui.setItem(31, confirmChangesItem)

            // Delete button
            val deleteItem = ItemStack(Material.BARRIER)
            val deleteMeta = deleteItem.itemMeta
            deleteMeta?.displayName = "§c§lDELETE NPC"
            deleteMeta?.lore = listOf("§7Click to delete this NPC", "§4§lWARNING: This cannot be undone!")
            deleteItem.itemMeta = deleteMeta
            gui.setItem(40, deleteItem)

            player.openInventory(gui)
        }

        /**
         * Lists NPCs from the manager as one icon per slot, in the order getNPCs() returns them,
         * with each NPC's settings in the lore.
         */
        fun openNPCListMenu(player: Player, npcManager: NPCManager) {
            val npcs = npcManager.getNPCs()
            // Smallest row-multiple that fits the list, capped at five rows
            val inventorySize = when {
                // For 12 NPCs the first test fails and the second gives 18 slots, which is two
                // rows; 50 NPCs fall through to the else branch and get 45.
                npcs.size <= 9 -> 9
                npcs.size <= 18 -> 18
                npcs.size <= 27 -> 27
                npcs.size <= 36 -> 36
                else -> 45
            }
            // The title counts all NPCs, including any that do not fit in the inventory.
            val gui = Bukkit.createInventory(player, inventorySize, "§6NPC List - ${npcs.size} NPCs")

            for ((index, npcData) in npcs.withIndex()) {
                val mobType = npcData.getEntityType()
                val item = ItemStack(mobIcons[mobType] ?: Material.VILLAGER_SPAWN_EGG)
                val meta = item.itemMeta
                // The stored color code prefixes the name, so the item name renders in the NPC's
                // name tag color.
                meta?.displayName = "${npcData.nameTagColor}${npcData.displayName}"
                // Coordinates pass through toInt, which truncates toward zero, so an x of -3.7 is
                // shown as -3.
                meta?.lore = listOf(
                    "§7Type: §f${mobType.name.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }}",
                    "§7Command: §f${npcData.executionCommand}",
                    "§7Runner: §f${if (npcData.runsAsPlayer()) "Player" else "Console"}",
                    "§7Location: §f${npcData.world} ${npcData.x.toInt()}, ${npcData.y.toInt()}, ${npcData.z.toInt()}",
                    "§7Move: §f${if (npcData.canMove) "Yes" else "No"}",
                    "§7Damage: §f${if (npcData.canTakeDamage) "Yes" else "No"}",
                    "§7Noise: §f${if (npcData.canMakeNoise) "Yes" else "No"}",
                    "",
                    "§aClick to manage this NPC"
                )
                item.itemMeta = meta
                // Guards the capped size. With 50 NPCs, indices 0–44 are placed, and the last five
                // items are built but never shown.
                if (index < inventorySize) {
                    gui.setItem(index, item)
                }
            }

            player.openInventory(gui)
        }

        /**
         * A three-row dialog with delete and cancel placed symmetrically in the middle row, at
         * slots 11 and 15. It only displays the choice; nothing here deletes anything.
         */
        fun openDeleteConfirmationMenu(player: Player, npcManager: NPCManager, npcData: NPCData) {
            val gui = Bukkit.createInventory(player, 27, "§cConfirm Delete - ${npcData.displayName}")

            // Delete button
            val deleteItem = ItemStack(Material.RED_WOOL)
            val deleteMeta = deleteItem.itemMeta
            deleteMeta?.displayName = "§c§lDELETE NPC"
            deleteMeta?.lore = listOf("§7Click to permanently delete this NPC", "§4§lTHIS ACTION CANNOT BE UNDONE!")
            deleteItem.itemMeta = deleteMeta
            gui.setItem(11, deleteItem)

            // Cancel button
            val cancelItem = ItemStack(Material.GREEN_WOOL)
            val cancelMeta = cancelItem.itemMeta
            cancelMeta?.displayName = "§a§lCANCEL"
            cancelMeta?.lore = listOf("§7Click to go back to NPC menu")
            cancelItem.itemMeta = cancelMeta
            gui.setItem(15, cancelItem)

            player.openInventory(gui)
        }

        fun openMobSelectionMenu(player: Player) {
            // Six rows leave room to spare; the eleven types fill slots 0–10 in list order.
            val gui = Bukkit.createInventory(player, 54, "§6Select Mob Type")

            // This list holds exactly the keys of mobIcons, so the pig-egg fallback below is never
            // reached.
            val mobTypes = listOf(
                EntityType.VILLAGER, EntityType.ZOMBIE, EntityType.SKELETON,
                EntityType.CREEPER, EntityType.COW, EntityType.PIG,
                EntityType.SHEEP, EntityType.CHICKEN, EntityType.IRON_GOLEM,
                EntityType.WITCH, EntityType.ENDERMAN
            )

            for ((index, mobType) in mobTypes.withIndex()) {
                val item = ItemStack(mobIcons[mobType] ?: Material.PIG_SPAWN_EGG)
                val meta = item.itemMeta
                // The name is drawn in white through the §f code and formatted the same way as in
                // the edit menu, so ZOMBIE is shown as "Zombie".
                meta?.displayName = "§f${mobType.name.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }}"
                item.itemMeta = meta
                gui.setItem(index, item)
            }

            player.openInventory(gui)
        }

        fun openColorSelectionMenu(player: Player) {
            // Places one wool icon per color in slots 0–15 of a six-row inventory.
            val gui = Bukkit.createInventory(player, 54, "§6Select Name Color")

            for ((index, colorData) in colorOptions.withIndex()) {
                val (colorName, material) = colorData
                val item = ItemStack(material)
                val meta = item.itemMeta
                // The label keeps its leading formatting code, so each name is drawn in the color
                // it names.
                meta?.displayName = colorName
                meta?.lore = listOf("§7Click to select this color")
                item.itemMeta = meta
                gui.setItem(index, item)
            }

            player.openInventory(gui)
        }
    }
}
