/*
 * Tests the plugin's lifecycle: npcs.yml is loaded or created at start, and NPC entities are
 * respawned after 60 ticks. Stale tagged entities are cleared then, stop saves and ends the follow
 * task, and loading handles bad entries.
 */
package me.zenvozo.rbnpcspawnernewverison

import java.io.File
import org.bukkit.entity.EntityType
import org.bukkit.entity.Mob
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class NPCSpawnerTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `start loads npcs yml and respawns each NPC with its hitbox 60 ticks later, stale NPC entities gone, others kept`() {
        val session = Session(dir, twoNPCs)
        val here = session.server.player.location
        // Tagged rbnpc but without npc_uuid, as an NPC left from an earlier run would be.
        val stale = session.world.spawnEntity(here, EntityType.COW).apply { addScoreboardTag("rbnpc") }
        // None of these carries the rbnpc tag, so each must survive, even the glowing pig and the
        // named zombie without AI.
        val others = listOf(session.world.spawnEntity(here, EntityType.INTERACTION), session.world.spawnEntity(here, EntityType.PIG).apply { isGlowing = true },
            (session.world.spawnEntity(here, EntityType.ZOMBIE) as Mob).apply { customName = "Guard"; setAI(false) })
        session.run("tick 59")
        assertTrue(stale in session.world.entities)
        // At tick 59 the stale cow is still there and no NPC has spawned yet.
        assertEquals(emptyList<String>(), session.npcEntities())

        session.run("tick")
        assertFalse(stale in session.world.entities)
        assertTrue(session.world.entities.containsAll(others))
        // Each NPC adds its mob and then its hitbox, in file order, at its saved x.
        assertEquals(listOf("COW cow-1 3.0", "INTERACTION cow-1 3.0", "WITCH witch-2 6.0", "INTERACTION witch-2 6.0"), session.npcEntities())
        // Every respawned entity with npc_uuid also carries rbnpc, so the next start can clear it.
        assertTrue(session.world.entities.filter { it.hasMetadata("npc_uuid") }.all { "rbnpc" in it.scoreboardTags })
    }

    @Test
    fun `stop saves npcs yml and ends the follow task`() {
        val session = Session(dir)
        session.run("/rbnpc", "click 40")
        // The file is deleted first, so its contents after stop can only come from onDisable.
        session.npcsFile.delete()
        // After stop, the mob (entity 2) is moved and a tick runs, so a live follow task would
        // move the hitbox.
        session.run("stop", "move 2 9 64 9", "tick")
        assertTrue(session.npcsFile.readText().contains("npc-count: 1"))
        // Index 2 is the hitbox, still at Steve's x 0.5, so the follow task no longer runs.
        assertEquals(0.5, session.world.entities[2].location.x)
    }

    @Test
    fun `a missing npcs yml is written with npc-count 0`() {
        val session = Session(dir)
        assertEquals("npc-count: 0", session.npcsFile.readText().trim())
    }

    @Test
    fun `loading skips an entry without uuid and entries past npc-count, and spawns a villager for an unknown type`() {
        val session = Session(dir, """
            npc-count: 2
            npcs:
              0: {entityType: COW, world: world}
              1: {uuid: odd-1, entityType: DRAGON, world: world}
              2: {uuid: late-2, entityType: PIG, world: world}
        """.trimIndent())
        session.run("tick 60")
        // Entry 0 has no uuid and entry 2 lies past npc-count 2, so neither spawns. DRAGON is no
        // known type, so odd-1 spawns as a villager at the default x 0.0.
        assertEquals(listOf("VILLAGER odd-1 0.0", "INTERACTION odd-1 0.0"), session.npcEntities())
    }
}
