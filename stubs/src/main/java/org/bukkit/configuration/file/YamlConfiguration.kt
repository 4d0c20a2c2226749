// Stand-in for the Bukkit YAML configuration (not the real server): dotted paths over nested maps,
// read and written by SnakeYAML.
package org.bukkit.configuration.file

import java.io.File
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml

class YamlConfiguration {
    private val root = linkedMapOf<String, Any?>()

    /** A null value removes the path. */
    fun set(path: String, value: Any?) {
        val keys = path.split('.')
        var section = root
        for (key in keys.dropLast(1)) {
            @Suppress("UNCHECKED_CAST")
            section = section.getOrPut(key) { linkedMapOf<String, Any?>() } as LinkedHashMap<String, Any?>
        }
        if (value == null) section.remove(keys.last()) else section[keys.last()] = value
    }

    private fun get(path: String): Any? = path.split('.').fold(root as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }

    fun contains(path: String) = get(path) != null

    fun getInt(path: String, def: Int) = (get(path) as? Number)?.toInt() ?: def

    fun getString(path: String) = get(path)?.toString()

    fun getBoolean(path: String, def: Boolean) = get(path) as? Boolean ?: def

    fun getDouble(path: String, def: Double) = (get(path) as? Number)?.toDouble() ?: def

    fun save(file: File) = file.writeText(Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK }).dump(root))

    companion object {
        @JvmStatic
        fun loadConfiguration(file: File) = YamlConfiguration().apply {
            (Yaml().load<Any?>(file.readText()) as? Map<*, *>)?.let { root.putAll(withStringKeys(it)) }
        }

        /** YAML reads a key such as 0 as a number; paths name every key as a string. */
        private fun withStringKeys(map: Map<*, *>): Map<String, Any?> =
            map.entries.associate { (key, value) -> key.toString() to if (value is Map<*, *>) withStringKeys(value) else value }
    }
}
