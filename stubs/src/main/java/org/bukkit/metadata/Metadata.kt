// Stand-in for the Bukkit metadata API (not the real server).
package org.bukkit.metadata

import org.bukkit.plugin.Plugin

interface MetadataValue {
    fun asString(): String
}

class FixedMetadataValue(val owningPlugin: Plugin, private val value: Any?) : MetadataValue {
    override fun asString() = value?.toString() ?: ""
}
