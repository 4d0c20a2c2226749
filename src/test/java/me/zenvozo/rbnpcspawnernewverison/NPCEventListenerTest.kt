/*
 * Tests how the listener handles a right-click on an NPC's hitbox and damage to its mob. Each test
 * drives a Session loaded with four NPCs, which only exist once 60 ticks have passed.
 */
package me.zenvozo.rbnpcspawnernewverison

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class NPCEventListenerTest {
    @TempDir
    lateinit var dir: File
    lateinit var session: Session

    /** Entities 2 to 9: each NPC's mob, then its hitbox. */
    @BeforeEach
    fun start() {
        session = Session(dir, """
            npc-count: 4
            npcs:
              0: {uuid: a, executionCommand: /say as player, commandRunner: player, world: world}
              1: {uuid: b, executionCommand: say as console, world: world}
              2: {uuid: c, executionCommand: fly, commandRunner: player, world: world}
              3: {uuid: d, canTakeDamage: false, world: world}
        """.trimIndent())
        // NPCs are respawned 60 ticks after start, so before this there is nothing to click or
        // hit.
        session.run("tick 60")
    }

    @Test
    fun `a right-click on the hitbox runs the NPC's command, or says it has none`() {
        // Entity 5 is NPC b's hitbox: with no commandRunner it runs as the console, so say prints
        // as CONSOLE. Entity 9 is NPC d's hitbox, and d has no command.
        assertEquals("[to Steve] §aExecuting NPC command...\n[to Steve] [CONSOLE] as console\n[to Steve] §aCommand executed successfully!\n", session.run("rightclick 5"))
        assertEquals("[to Steve] §cThis NPC has no command set!\n", session.run("rightclick 9"))
    }

    @Test
    fun `the runner player runs it as the clicking player without its slash, and an unknown command fails`() {
        // Entity 3 is NPC a's hitbox: its /say runs as Steve with the slash dropped. lines()[1]
        // skips the Executing line.
        assertEquals("[to Steve] [Steve] as player", session.run("rightclick 3").lines()[1])
        // The test server does not know fly, so it answers with its unknown-command line before
        // the listener reports the failure.
        assertEquals(listOf("[to Steve] Unknown command. Type \"/help\" for help.", "[to Steve] §cFailed to execute command!"), session.run("rightclick 7").lines().subList(1, 3))
    }

    @Test
    fun `damage is cancelled only for an NPC that takes no damage`() {
        // Entity 8 is NPC d's mob, whose canTakeDamage is false. Entity 2 is NPC a's mob, which
        // keeps the default.
        assertEquals("Hit 8: cancelled\nHit 2: took damage\n", session.run("hit 8", "hit 2"))
        // The spawned zombie becomes entity 10 and is no NPC, so its hit goes through.
        assertEquals("Hit 10: took damage\n", session.run("spawn zombie", "hit 10").lines()[1] + "\n")
    }
}
