/*
 * Tests the menu flow end to end: commands open menus, numbered clicks press slots, and chat lines
 * answer text prompts. Edits stay on a pending copy until CONFIRM CHANGES respawns and saves the
 * NPC. Each check reads the world's entities, the saved npcs.yml or the menu as printed.
 */
package me.zenvozo.rbnpcspawnernewverison

import java.io.File
import org.bukkit.Material
import org.bukkit.entity.Interaction
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class NPCGUIListenerTest {
    @TempDir
    lateinit var dir: File

    /**
     * New NPCs get generated ids, so each npc_uuid=... token becomes npc to keep the expected text
     * fixed.
     */
    private fun Session.entities() = run("entities").replace(Regex("npc_uuid=\\S+"), "npc")

    @Test
    fun `rbnpc opens the NPC Creator for a player and refuses the console`() {
        val session = Session(dir)
        assertEquals("[INFO] §cOnly players can use this command!\n", session.run("console rbnpc"))
        // The menu printout is the title, then one slot:name line per item; slot 10 sets the
        // command.
        assertTrue(session.run("/rbnpc", "menu").startsWith("§6NPC Creator\n10: §aSet Execution Command"))
        // Slot 40 of the player's own 41-slot inventory is clicked rather than the menu's slot 40.
        // No NPC may spawn, so only Steve stays in the world.
        val own = Inventory(41, "Steve").apply { setItem(40, ItemStack(Material.SHIELD)) }
        session.server.pluginManager.callEvent(InventoryClickEvent(session.server.player, session.server.player.openInventory!!, 40, own))
        assertEquals(1, session.world.entities.size)
    }

    @Test
    fun `the creator menu sets every value and spawns the NPC where the player stands`() {
        val session = Session(dir)
        // Slot 10 asks for the command by chat and slot 12 opens the mob picker, where 8 is the
        // iron golem. Slot 14 asks for the name, and 16 opens the colours, where 12 gives §c.
        // Slots 18 to 24 toggle the runner, movement, damage and noise, and 40 creates the NPC.
        session.run("goto 4 70 8", "/rbnpc", "click 10", "chat say hello", "click 12", "click 8", "click 14", "chat Bob",
            "click 16", "click 12", "click 18", "click 20", "click 22", "click 24", "click 40")
        assertEquals("1: PLAYER 4.0 70.0 8.0 Steve\n2: IRON_GOLEM 4.0 70.0 8.0 §cBob glowing no-AI invulnerable silent npc\n" +
            "3: INTERACTION 4.0 70.0 8.0 - silent npc\n", session.entities())
        // The hitbox made for the iron golem is 1.8 wide and 2.9 high, not the 1 by 1 an
        // Interaction starts with.
        assertEquals(1.8f to 2.9f, (session.world.entities[2] as Interaction).let { it.interactionWidth to it.interactionHeight })
        // The runner toggled at slot 18 is saved as player, next to the command.
        assertTrue(session.npcsFile.readText().contains("executionCommand: say hello\n    commandRunner: player"))
    }

    @Test
    fun `rbnpclist lists each NPC for a player and refuses the console`() {
        val session = Session(dir, twoNPCs)
        assertEquals("[INFO] §cOnly players can use this command!\n", session.run("console rbnpclist"))
        // Each list item sums up one NPC. Fields absent from npcs.yml show their defaults: console
        // runner and Yes for move, damage and noise.
        assertEquals(listOf("§6NPC List - 2 NPCs", "0: §fDaisy | §7Type: §fCow | §7Command: §fsay moo | §7Runner: §fConsole | " +
            "§7Location: §fworld 3, 64, 3 | §7Move: §fYes | §7Damage: §fYes | §7Noise: §fYes |  | §aClick to manage this NPC"),
            session.run("/rbnpclist", "menu").lines().take(2))
    }

    @Test
    fun `more than 45 NPCs show 45 items while the title counts all`() {
        // 46 entries hold only a uuid, so each loads with defaults.
        val session = Session(dir, "npc-count: 46\nnpcs:\n" + (0 until 46).joinToString("\n") { "  $it: {uuid: n$it}" })
        val menu = session.run("/rbnpclist", "menu").lines()
        assertEquals("§6NPC List - 46 NPCs", menu[0])
        // Only 45 of the 46 NPCs get an item.
        assertEquals(45, menu.count { it.contains("Click to manage") })
    }

    @Test
    fun `an edit shows the pending values, and CONFIRM CHANGES respawns the NPC in its place and saves it`() {
        val session = Session(dir, twoNPCs)
        // In the list, slot 0 is Daisy. The edit menu uses the creator's slots: 10 command, 14
        // name, 18 to 24 the toggles.
        session.run("tick 60", "/rbnpclist", "click 0", "click 10", "chat say edited", "click 14", "chat Rosie",
            "click 18", "click 20", "click 22", "click 24")
        val menu = session.run("menu")
        listOf("§6Edit NPC - Rosie", "Current: §fsay edited", "Current: §fRosie", "Runner: §aPLAYER", "Moving: §cFALSE", "Damage: §cFALSE",
            "Noise: §cFALSE").forEach { assertTrue(menu.contains(it), it) }
        session.run("click 31")
        // Daisy's old mob and hitbox are gone, and new ones follow the witch's as entities 4 and 5
        // at Daisy's saved x 3.0. The name keeps its §f colour.
        assertEquals("1: PLAYER 0.5 64.0 0.5 Steve\n2: WITCH 6.0 64.0 6.0 - glowing npc\n3: INTERACTION 6.0 64.0 6.0 - silent npc\n" +
            "4: COW 3.0 64.0 3.0 §fRosie glowing no-AI invulnerable silent npc\n5: INTERACTION 3.0 64.0 3.0 - silent npc\n", session.entities())
        assertTrue(session.npcsFile.readText().contains("executionCommand: say edited"))
    }

    @Test
    fun `toggles and chat input change only the pending copy until CONFIRM CHANGES`() {
        val session = Session(dir, twoNPCs)
        // Closing the edit menu drops the pending copy. So entity 3, Daisy's hitbox, still runs
        // say moo as the console, and the file is unchanged.
        session.run("tick 60", "/rbnpclist", "click 0", "click 20", "click 18", "click 10", "chat say edited", "close")
        assertTrue(session.run("rightclick 3").contains("[CONSOLE] moo"))
        assertTrue(session.run("entities").contains("2: COW 3.0 64.0 3.0 §fDaisy glowing npc_uuid"))
        assertTrue(session.npcsFile.readText().contains("executionCommand: say moo"))
    }

    @Test
    fun `a mob or colour picked while editing goes to the edit, and after an edit left unconfirmed to a new NPC`() {
        val session = Session(dir, twoNPCs)
        // From the edit menu, slot 12 opens the mob picker, where 5 is the pig. Slot 16 opens the
        // colours, where 10 gives §a.
        session.run("tick 60", "/rbnpclist", "click 0", "click 12", "click 5", "click 16", "click 10")
        val menu = session.run("menu")
        listOf("§6Edit NPC - Daisy", "Current: §fPig", "Current color: §athis").forEach { assertTrue(menu.contains(it), it) }
        // After the edit is confirmed, a new NPC from the creator falls back to a villager, so the
        // edit's mob choice does not carry over.
        session.run("click 31", "/rbnpc", "click 40")
        assertEquals(listOf("WITCH", "INTERACTION", "PIG", "INTERACTION", "VILLAGER", "INTERACTION"), session.world.entities.drop(1).map { it.type.name })
        assertTrue(session.entities().contains("4: PIG 3.0 64.0 3.0 §aDaisy"))
        // This edit of Daisy is closed without confirming. The iron golem picked next goes to the
        // new NPC, entity 7.
        session.run("/rbnpclist", "click 0", "close", "/rbnpc", "click 12", "click 8", "click 40")
        assertEquals("IRON_GOLEM", session.world.entities[7].type.name)
    }

    @Test
    fun `delete asks first, cancel goes back, and confirm removes the NPC and saves`() {
        val session = Session(dir, twoNPCs)
        // Slot 40 of the edit menu asks for the delete.
        session.run("tick 60", "/rbnpclist", "click 0", "click 40")
        assertTrue(session.run("menu").startsWith("§cConfirm Delete - Daisy"))
        // Slot 15 of the confirm menu cancels and goes back to the edit menu.
        assertTrue(session.run("click 15", "menu").startsWith("§6Edit NPC - Daisy"))
        // Slot 11 of the confirm menu deletes: Daisy's mob and hitbox go, and cow-1 leaves the
        // file.
        session.run("click 40", "click 11")
        assertEquals(listOf("WITCH witch-2 6.0", "INTERACTION witch-2 6.0"), session.npcEntities())
        assertFalse(session.npcsFile.readText().contains("cow-1"))
    }

    @Test
    fun `a player who leaves loses the half-done menu state`() {
        val session = Session(dir)
        // Slot 10 waits for chat and the mob picker has chosen 8. After quit, the chat line
        // reaches chat as normal and the new NPC is a villager again.
        session.run("/rbnpc", "click 12", "click 8", "click 10", "quit")
        assertEquals("<Steve> say hi\n", session.run("chat say hi"))
        session.run("/rbnpc", "click 40")
        assertEquals("VILLAGER", session.world.entities[1].type.name)
    }
}
