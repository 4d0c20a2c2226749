package me.zenvozo.rbnpcspawnernewverison

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.bukkit.Server
import standin.act

/**
 * The plug-in as the stand-in server in stubs/ runs it: plugin.yml from the class path, data under dir,
 * then the typed actions of the README, each run returning what it showed.
 */
class Session(dir: File, npcsYml: String? = null) {
    private val output = ByteArrayOutputStream()
    val server = Server(dir, PrintStream(output, true, "UTF-8"))
    val world = server.worlds[0]
    val npcsFile = File(dir, "plugins/RBNPCSpawnerNewVerison/npcs.yml")

    init {
        npcsYml?.let { npcsFile.parentFile.mkdirs(); npcsFile.writeText(it) }
        server.load(javaClass.classLoader)
    }

    /** Each entity that carries npc_uuid: its type, npc_uuid and x. */
    fun npcEntities() = world.entities.filter { it.hasMetadata("npc_uuid") }
        .map { "${it.type} ${it.getMetadata("npc_uuid").first().asString()} ${it.location.x}" }

    fun run(vararg lines: String): String {
        output.reset()
        lines.forEach { server.act(it) }
        return output.toString("UTF-8")
    }
}

/** A cow named Daisy that says moo as the console, and a witch without name or command. */
val twoNPCs = """
    npc-count: 2
    npcs:
      0: {uuid: cow-1, entityType: COW, nameTag: Daisy, executionCommand: say moo, world: world, x: 3.0, y: 64.0, z: 3.0}
      1: {uuid: witch-2, entityType: WITCH, world: world, x: 6.0, y: 64.0, z: 6.0}
""".trimIndent()
