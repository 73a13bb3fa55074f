// Paper/Folia API stand-in.
package org.bukkit.plugin

import org.bukkit.event.Listener

/**
 * Empty here, unlike Bukkit's Plugin, which declares getName and more.
 */
interface Plugin

fun interface PluginManager {
    fun registerEvents(listener: Listener, plugin: Plugin)
}
