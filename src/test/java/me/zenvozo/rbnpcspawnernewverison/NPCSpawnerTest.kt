package me.zenvozo.rbnpcspawnernewverison

import java.io.File
import org.bukkit.entity.EntityType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class NPCSpawnerTest {
    @TempDir
    lateinit var dir: File

    private val twoNPCs = """
        npc-count: 2
        npcs:
          0: {uuid: cow-1, entityType: COW, nameTag: Daisy, executionCommand: say moo, world: world, x: 3.0, y: 64.0, z: 3.0}
          1: {uuid: witch-2, entityType: WITCH, world: world, x: 6.0, y: 64.0, z: 6.0}
    """.trimIndent()

    private fun Session.npcEntities() = world.entities.filter { it.hasMetadata("npc_uuid") }
        .map { "${it.type} ${it.getMetadata("npc_uuid").first().asString()} ${it.location.x}" }

    @Test
    fun `start loads npcs yml and respawns each NPC with its hitbox 60 ticks later, stale entities gone`() {
        val session = Session(dir, twoNPCs)
        val stale = session.world.spawnEntity(session.server.player.location, EntityType.INTERACTION)
        session.run("tick 59")
        assertTrue(stale in session.world.entities)
        assertEquals(emptyList<String>(), session.npcEntities())

        session.run("tick")
        assertFalse(stale in session.world.entities)
        assertEquals(listOf("COW cow-1 3.0", "INTERACTION cow-1 3.0", "WITCH witch-2 6.0", "INTERACTION witch-2 6.0"), session.npcEntities())
    }
}
