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

    fun run(vararg lines: String): String {
        output.reset()
        lines.forEach { server.act(it) }
        return output.toString("UTF-8")
    }
}
