/*
 * Keeps a list of NPC records and, for each one, spawns a mob plus an invisible Interaction entity
 * that shares its npc_uuid metadata, persisting the list to npcs.yml under indexed keys.
 * createNPC, removeNPC and updateNPC change the list and then rewrite the whole file through
 * saveNPCs. loadNPCs rebuilds the list from the file, then 60 ticks later deletes every entity
 * carrying NPC metadata or the "rbnpc" tag and respawns each record. startTeleportTask runs every
 * tick to copy each mob's position into its record and move its interaction entity onto it, until
 * stopTeleportTask cancels it.
 */
package me.zenvozo.rbnpcspawnernewverison

import java.io.File
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.entity.Interaction
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Mob
import org.bukkit.entity.Player
import org.bukkit.metadata.FixedMetadataValue
import org.bukkit.configuration.file.YamlConfiguration

class NPCManager(val plugin: NPCSpawner) {

    /**
     * This list is the in-memory source of truth, and saveNPCs writes it in list order, so a
     * record's index in the file matches its position here.
     */
    private val npcs = mutableListOf<NPCData>()
    /**
     * The file is rewritten whole on every save, and loadNPCs creates it through saveNPCs when it
     * is absent.
     */
    private val dataFile = File(plugin.dataFolder, "npcs.yml")
    /**
     * Holds the scheduler task id of the repeating task, or -1 while none is running, which is
     * what stopTeleportTask checks.
     */
    private var teleportTask: Int = -1

    /**
     * The record is added before spawning because spawnNPC's cleanup looks it up in npcs, and
     * saved after spawning so the interaction UUID that spawnNPC assigns is written to disk.
     */
    fun createNPC(player: Player, npcData: NPCData) {
        npcs.add(npcData)
        plugin.logger.info("\uD83D\uDCDD Added NPC to list: ${npcData.displayName}, total NPCs: ${npcs.size}")
        spawnNPC(npcData)
        saveNPCs()
        plugin.logger.info("\u2705 NPC created and saved immediately: ${npcData.displayName}")
    }

    /**
     * Spawns the visible mob and a matching Interaction hitbox at the stored location, after
     * removing any entities already tied to this uuid. It returns without spawning when the record
     * has no location or world. Any exception is only logged, so a failure after the mob appears
     * leaves that mob without its interaction entity.
     */
    private fun spawnNPC(npcData: NPCData) {
        val location = npcData.getLocation() ?: return
        val world = location.world ?: return

        // Remove existing entities first
        removeExistingEntities(npcData.uuid)

        // Spawn the NPC mob
        try {
            val mobEntity = world.spawnEntity(location, npcData.getEntityType())

            // Set name tag
            npcData.nameTag?.let { name ->
                mobEntity.customName = npcData.nameTagColor + name
                mobEntity.isCustomNameVisible = true
            }

            // Mark this entity as an NPC
            mobEntity.setMetadata("npc_uuid", FixedMetadataValue(plugin, npcData.uuid))
            // Both keys are in-memory metadata; the teleport task, the removal code and
            // getNPCByInteraction match on npc_uuid, and npc_data holds the record object itself.
            mobEntity.setMetadata("npc_data", FixedMetadataValue(plugin, npcData))
            // Scoreboard tags are saved with the entity, so loadNPCs can still tell it apart.
            mobEntity.addScoreboardTag("rbnpc")

            // Make mob behavior based on settings
            if (!npcData.canMove) {
                // Mob entities have their AI switched off; other living entities only receive an
                // "immobile" tag here, and non-living entities get neither.
                if (mobEntity is Mob) {
                    mobEntity.setAI(false)
                } else if (mobEntity is LivingEntity) {
                    mobEntity.addScoreboardTag("immobile")
                }
            }

            // canTakeDamage maps straight onto invulnerability, so a false value makes the entity
            // invulnerable.
            mobEntity.isInvulnerable = !npcData.canTakeDamage

            // Silence is only ever turned on here, so when canMakeNoise is true the entity keeps
            // its spawn default.
            if (!npcData.canMakeNoise) {
                mobEntity.isSilent = true
            }
            // Always make NPCs glowing
            mobEntity.isGlowing = true

            // Create invisible interaction entity
            val interaction = world.spawnEntity(location, EntityType.INTERACTION) as Interaction
            // The interaction shares npc_uuid with the mob, which is why every mob lookup excludes
            // EntityType.INTERACTION, so it does not match the hitbox instead.
            interaction.setMetadata("npc_uuid", FixedMetadataValue(plugin, npcData.uuid))
            // This key marks the hitbox, and the cleanup in loadNPCs also removes entities that
            // carry it.
            interaction.setMetadata("interaction_entity", FixedMetadataValue(plugin, true))
            interaction.addScoreboardTag("rbnpc")

            // Store the command directly in metadata
            interaction.setMetadata("npc_command", FixedMetadataValue(plugin, npcData.executionCommand))
            interaction.setMetadata("npc_full_uuid", FixedMetadataValue(plugin, npcData.uuid))
            // Set interaction size based on mob type
            val (width, height) = getInteractionSize(npcData.getEntityType())
            interaction.interactionWidth = width
            interaction.interactionHeight = height

            // Store the interaction UUID for teleportation tracking
            npcData.interactionUUID = interaction.uniqueId.toString()

            // Make interaction invisible and silent
            interaction.isInvisible = true
            interaction.isSilent = true

            plugin.logger.info("\uD83C\uDFAF Spawned NPC '${npcData.displayName}' with command: '${npcData.executionCommand}'")

        } catch (e: Exception) {
            plugin.logger.warning("\u274C Failed to spawn NPC: ${e.message}")
        }
    }

    private fun removeExistingEntities(uuid: String) {
        // Returns early for records not in npcs, so it only clears entities of a listed NPC, and
        // only the first mob match and the first interaction match are removed.
        val npcData = npcs.find { it.uuid == uuid } ?: return
        val world = npcData.getLocation()?.world

        // Remove mob entities
        world?.entities
            ?.firstOrNull { it.hasMetadata("npc_uuid") && it.getMetadata("npc_uuid").first().asString() == uuid && it.type != EntityType.INTERACTION }
            ?.remove()

        // Remove interaction entity by UUID
        world?.entities
            ?.firstOrNull { it.uniqueId.toString() == npcData.interactionUUID }
            ?.remove()

        plugin.logger.info("\uD83D\uDDD1\uFE0F Removed existing entities for NPC: ${npcData.displayName}")
    }

    /**
     * Types not listed, such as HORSE, fall back to 0.8 wide and 1.8 tall.
     */
    private fun getInteractionSize(entityType: EntityType): Pair<Float, Float> {
        return when (entityType) {
            EntityType.VILLAGER -> 0.8f to 2.0f
            EntityType.ZOMBIE -> 0.8f to 2.0f
            EntityType.SKELETON -> 0.8f to 2.0f
            EntityType.CREEPER -> 0.8f to 1.8f
            EntityType.COW -> 1.2f to 1.6f
            EntityType.PIG -> 1.2f to 1.2f
            EntityType.SHEEP -> 1.2f to 1.4f
            EntityType.CHICKEN -> 0.6f to 0.8f
            EntityType.IRON_GOLEM -> 1.8f to 2.9f
            EntityType.WITCH -> 0.8f to 2.0f
            EntityType.ENDERMAN -> 0.8f to 3.0f
            else -> 0.8f to 1.8f
        }
    }

    // Every tick, keeps each interaction entity on its mob and the stored location in sync
    fun startTeleportTask() {
        // Scheduled with no delay and a period of 1 tick, so every record triggers a scan of its
        // world's entities on each tick.
        teleportTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, Runnable {
            npcs.forEach { npcData ->
                val mobLocation = npcData.getLocation() ?: return@forEach
                val world = mobLocation.world ?: return@forEach

                // Find the mob entity
                world.entities
                    .firstOrNull {
                        it.hasMetadata("npc_uuid") &&
                                it.getMetadata("npc_uuid").first().asString() == npcData.uuid &&
                                it.type != EntityType.INTERACTION
                    }
                    ?.let { mobEntity ->
                        // Update NPC data location
                        npcData.setLocation(mobEntity.location)

                        // Find and teleport interaction entity by UUID
                        val interaction = world.entities
                            .firstOrNull { it.uniqueId.toString() == npcData.interactionUUID } as? Interaction

                        interaction?.let {
                            // This keeps the hitbox on the mob when the mob walks or is pushed.
                            it.teleport(mobEntity.location)

                            // Update command reference in metadata if changed
                            if (!interaction.hasMetadata("npc_command") ||
                                interaction.getMetadata("npc_command").first().asString() != npcData.executionCommand) {
                                interaction.setMetadata("npc_command", FixedMetadataValue(plugin, npcData.executionCommand))
                            }
                        }
                    }
            }
        }, 0L, 1L)
    }

    fun stopTeleportTask() {
        // The guard makes repeated calls do nothing, and resetting to -1 lets a later start and
        // stop pair work again.
        if (teleportTask != -1) {
            Bukkit.getScheduler().cancelTask(teleportTask)
            teleportTask = -1
        }
    }

    /**
     * Uses the same entity search as removeExistingEntities, then drops the record and rewrites
     * the file; an unknown uuid does nothing.
     */
    fun removeNPC(uuid: String) {
        val npcData = npcs.find { it.uuid == uuid } ?: return
        val world = npcData.getLocation()?.world

        // Remove mob entity
        world?.entities
            ?.firstOrNull { it.hasMetadata("npc_uuid") && it.getMetadata("npc_uuid").first().asString() == uuid && it.type != EntityType.INTERACTION }
            ?.remove()

        // Remove interaction entity by UUID
        world?.entities
            ?.firstOrNull { it.uniqueId.toString() == npcData.interactionUUID }
            ?.remove()

        npcs.remove(npcData)
        saveNPCs()
        plugin.logger.info("\uD83D\uDDD1\uFE0F Removed NPC '${npcData.displayName}' and saved changes")
    }

    fun getNPCByUUID(uuid: String): NPCData? {
        return npcs.find { it.uuid == uuid }
    }

    /**
     * This works for the mob as well as the interaction, since both carry npc_uuid, and entities
     * without that key give null.
     */
    fun getNPCByInteraction(interaction: Entity): NPCData? {
        if (!interaction.hasMetadata("npc_uuid")) return null
        // first() reads the first metadata value stored under the key.
        val uuid = interaction.getMetadata("npc_uuid").first().asString()
        return getNPCByUUID(uuid)
    }

    /**
     * Builds a fresh YamlConfiguration instead of editing a loaded one, so records removed from
     * npcs disappear from the file.
     */
    fun saveNPCs() {
        if (!plugin.dataFolder.exists()) {
            plugin.dataFolder.mkdirs()
        }

        try {
            val yamlConfig = YamlConfiguration()

            // Clear and rebuild the NPCs list
            yamlConfig.set("npcs", null)

            // Keys are indexed by list position, so for example the second record lands under
            // "npcs.1.uuid".
            npcs.forEachIndexed { index, npcData ->
                val npcPath = "npcs.$index"
                yamlConfig.set("$npcPath.uuid", npcData.uuid)
                yamlConfig.set("$npcPath.entityType", npcData.entityType)
                yamlConfig.set("$npcPath.nameTag", npcData.nameTag)
                yamlConfig.set("$npcPath.nameTagColor", npcData.nameTagColor)
                yamlConfig.set("$npcPath.executionCommand", npcData.executionCommand)
                yamlConfig.set("$npcPath.commandRunner", npcData.commandRunner)
                yamlConfig.set("$npcPath.canMove", npcData.canMove)
                yamlConfig.set("$npcPath.canTakeDamage", npcData.canTakeDamage)
                yamlConfig.set("$npcPath.canMakeNoise", npcData.canMakeNoise)
                yamlConfig.set("$npcPath.world", npcData.world)
                yamlConfig.set("$npcPath.x", npcData.x)
                yamlConfig.set("$npcPath.y", npcData.y)
                yamlConfig.set("$npcPath.z", npcData.z)
                // Floats are stored as doubles, and loadNPCs reads them back with getDouble and
                // converts them to float.
                yamlConfig.set("$npcPath.yaw", npcData.yaw.toDouble())
                yamlConfig.set("$npcPath.pitch", npcData.pitch.toDouble())
                yamlConfig.set("$npcPath.interactionUUID", npcData.interactionUUID)
            }

            // Save the count of NPCs
            yamlConfig.set("npc-count", npcs.size)

            // Save to file
            yamlConfig.save(dataFile)

            plugin.logger.info("\uD83D\uDCBE SAVED ${npcs.size} NPCs to YAML file: ${dataFile.absolutePath}")
        } catch (e: Exception) {
            plugin.logger.warning("\u274C Failed to save NPCs: ${e.message}")
            e.printStackTrace()
        }
    }

    fun loadNPCs() {
        if (!dataFile.exists()) {
            plugin.logger.info("\uD83D\uDCDD No NPCs file found at: ${dataFile.absolutePath} - Creating new file")
            // Writes an empty file with npc-count 0 and leaves npcs untouched.
            saveNPCs()
            return
        }

        try {
            val yamlConfig = YamlConfiguration.loadConfiguration(dataFile)

            npcs.clear()

            if (!yamlConfig.contains("npcs")) {
                plugin.logger.info("\u2139\uFE0F No NPCs found in YAML file")
                // With no "npcs" section the list stays empty and no respawn task is scheduled, so
                // old tagged entities in the worlds are left in place.
                return
            }

            val npcCount = yamlConfig.getInt("npc-count", 0)
            plugin.logger.info("\uD83D\uDCE5 Loading $npcCount NPCs from YAML file")

            for (i in 0 until npcCount) {
                try {
                    val npcPath = "npcs.$i"
                    // Entries without a uuid are skipped, and the others get the defaults below
                    // for absent keys; for example, a missing canMove reads as true.
                    if (!yamlConfig.contains("$npcPath.uuid")) continue

                    val uuid = yamlConfig.getString("$npcPath.uuid") ?: UUID.randomUUID().toString()
                    val entityType = yamlConfig.getString("$npcPath.entityType") ?: "VILLAGER"
                    val nameTag = yamlConfig.getString("$npcPath.nameTag")
                    val nameTagColor = yamlConfig.getString("$npcPath.nameTagColor") ?: "\u00A7f"
                    val executionCommand = yamlConfig.getString("$npcPath.executionCommand") ?: ""
                    val commandRunner = yamlConfig.getString("$npcPath.commandRunner") ?: "console"
                    val canMove = yamlConfig.getBoolean("$npcPath.canMove", true)
                    val canTakeDamage = yamlConfig.getBoolean("$npcPath.canTakeDamage", true)
                    val canMakeNoise = yamlConfig.getBoolean("$npcPath.canMakeNoise", true)

                    val world = yamlConfig.getString("$npcPath.world") ?: "world"
                    val x = yamlConfig.getDouble("$npcPath.x", 0.0)
                    val y = yamlConfig.getDouble("$npcPath.y", 0.0)
                    val z = yamlConfig.getDouble("$npcPath.z", 0.0)
                    val yaw = yamlConfig.getDouble("$npcPath.yaw", 0.0).toFloat()
                    val pitch = yamlConfig.getDouble("$npcPath.pitch", 0.0).toFloat()
                    val interactionUUID = yamlConfig.getString("$npcPath.interactionUUID") ?: ""

                    val npcData = NPCData(
                        uuid, entityType, nameTag, nameTagColor, executionCommand, commandRunner,
                        canMove, canTakeDamage, canMakeNoise, world, x, y, z, yaw, pitch, interactionUUID
                    )

                    npcs.add(npcData)
                    plugin.logger.info("\u2705 Loaded NPC: ${npcData.displayName} with command: '${npcData.executionCommand}' (Runner: ${npcData.commandRunner})")
                } catch (e: Exception) {
                    plugin.logger.warning("\u274C Failed to load NPC $i: ${e.message}")
                }
            }

            // Remove all old/stale NPC entities before respawning
            Bukkit.getScheduler().runTaskLater(plugin, Runnable {
                plugin.logger.info("\uD83D\uDDD1\uFE0F Cleaning up ALL old NPC entities before respawning...")

                // DEBUG: List every entity before cleanup
                plugin.logger.info("\uD83D\uDD0D DEBUG: All entities before cleanup:")
                // Logs every entity in every loaded world, not only NPC entities.
                Bukkit.getWorlds().forEach { world ->
                    world.entities.forEachIndexed { index, entity ->
                        plugin.logger.info("  Entity $index: ${entity.type} at ${entity.location.x},${entity.location.y},${entity.location.z} - Glowing: ${entity.isGlowing} - CustomName: ${entity.customName}")
                    }
                }

                // Step 1: Look for ALL entities that might be old NPCs
                Bukkit.getWorlds().forEach { world ->
                    val entitiesToRemove = mutableListOf<Entity>()

                    // Metadata set through FixedMetadataValue lives only in memory, so entities
                    // left over from a previous run lack it. The "rbnpc" scoreboard tag that
                    // spawnNPC adds is saved with them, and catches those. Other entities stay.
                    world.entities.forEach { entity ->
                        // An entity counts as stale if it:
                        // 1. Has NPC or interaction metadata
                        // 2. Has the "rbnpc" tag
                        val shouldRemove = entity.hasMetadata("npc_uuid") ||
                                entity.hasMetadata("interaction_entity") ||
                                "rbnpc" in entity.scoreboardTags

                        if (shouldRemove) {
                            entitiesToRemove.add(entity)
                            plugin.logger.info("\uD83D\uDDD1\uFE0F Marked for removal: ${entity.type} at ${entity.location.x},${entity.location.y},${entity.location.z}")
                        }
                    }

                    // Entities are collected first and removed after the scan, rather than removed
                    // while iterating world.entities.
                    entitiesToRemove.forEach { it.remove() }
                    plugin.logger.info("\uD83E\uDDF9 Cleaned up ${entitiesToRemove.size} entities from world ${world.name}")
                }

                // Step 2: Respawn all loaded NPCs
                plugin.logger.info("\uD83D\uDD04 Respawning ${npcs.size} NPCs...")
                // Each record gets a new mob and interaction, and with them a new interactionUUID
                // that stays in memory until the next save.
                npcs.forEach { npc ->
                    spawnNPC(npc)
                    plugin.logger.info("\uD83D\uDD27 Spawned NPC: ${npc.displayName} -> '${npc.executionCommand}'")
                }

                plugin.logger.info("\u2705 All NPCs have been properly cleaned and respawned")
            }, 60L)

            // This is logged before the delayed respawn has run.
            plugin.logger.info("\uD83C\uDF89 Successfully loaded ${npcs.size} NPCs from YAML file")

        } catch (e: Exception) {
            plugin.logger.warning("\u274C Failed to load NPCs: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Returns a copy, so callers cannot change npcs through the result.
     */
    fun getNPCs(): List<NPCData> = npcs.toList()

    /**
     * Replaces the record with the same uuid at its existing index and saves; unknown uuids are
     * ignored, and no entities are respawned here.
     */
    fun updateNPC(npcData: NPCData) {
        val index = npcs.indexOfFirst { it.uuid == npcData.uuid }
        if (index != -1) {
            npcs[index] = npcData
            saveNPCs()
            plugin.logger.info("\u270F\uFE0F Updated and saved NPC: ${npcData.displayName}")
        }
    }
}
