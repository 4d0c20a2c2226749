// Stand-in for the Bukkit plug-in API (not the real server): PluginManager hands each event to the
// @EventHandler methods whose parameter takes it.
package org.bukkit.plugin

import java.util.logging.Logger
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener

interface Plugin

class PluginManager(private val logger: Logger) {
    private val handlers = mutableListOf<Pair<Listener, java.lang.reflect.Method>>()

    fun registerEvents(listener: Listener, plugin: Plugin) {
        listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) && it.parameterCount == 1 }
            .forEach { handlers += listener to it }
    }

    fun callEvent(event: Event) {
        for ((listener, method) in handlers) {
            if (!method.parameterTypes[0].isInstance(event)) continue
            try {
                method.invoke(listener, event)
            } catch (e: java.lang.reflect.InvocationTargetException) {
                logger.severe("Could not pass ${event.javaClass.simpleName} to ${listener.javaClass.simpleName}: ${e.cause}")
            }
        }
    }
}
