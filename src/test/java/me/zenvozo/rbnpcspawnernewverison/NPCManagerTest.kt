/*
 * Tests NPCManager on its own: the repeating task that keeps each hitbox and saved location on its
 * mob, lookup from either entity of an NPC, and updateNPC saving without respawning.
 */
package me.zenvozo.rbnpcspawnernewverison

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class NPCManagerTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `every tick the hitbox follows its mob, and the saved location too`() {
        val session = Session(dir, twoNPCs)
        // Entity 2 in the entities listing is Daisy's cow.
        session.run("tick 60", "move 2 10 64 12")
        // After one tick, Daisy's hitbox, entity 3, stands at the cow's new place.
        assertTrue(session.run("tick", "entities").contains("3: INTERACTION 10.0 64.0 12.0"))
        session.run("stop")
        // stop saves the location the task copied from the moved mob.
        assertTrue(session.npcsFile.readText().contains("x: 10.0"))
    }

    @Test
    fun `getNPCByInteraction finds the NPC from its hitbox and its mob, and updateNPC saves without respawning`() {
        val session = Session(dir)
        // A second NPCManager on the running plugin, driven directly and not through the menus.
        val npcManager = NPCManager(session.server.plugin as NPCSpawner)
        val npcData = NPCData("one", executionCommand = "say one").apply { setLocation(session.server.player.location) }
        npcManager.createNPC(session.server.player, npcData)
        val entities = session.world.entities
        // createNPC adds the mob and then its hitbox after Steve at index 0. Both map back to the
        // very NPCData object passed in.
        assertSame(npcData, npcManager.getNPCByInteraction(entities[1]))
        assertSame(npcData, npcManager.getNPCByInteraction(entities[2]))
        // Steve carries no npc_uuid, so there is no NPC for him.
        assertNull(npcManager.getNPCByInteraction(entities[0]))

        npcManager.updateNPC(npcData.copy(executionCommand = "say two"))
        // The entity list is unchanged, so updateNPC did not respawn.
        assertEquals(entities, session.world.entities)
        assertTrue(session.npcsFile.readText().contains("executionCommand: say two"))
    }
}
