// Stand-in for the Bukkit item meta API (not the real server).
package org.bukkit.inventory.meta

data class ItemMeta(var displayName: String? = null, var lore: List<String>? = null)
