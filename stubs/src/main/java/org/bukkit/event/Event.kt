// Paper/Folia API stand-in.
package org.bukkit.event

abstract class Event

/**
 * Bukkit's also has a priority.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler(val ignoreCancelled: Boolean = false)

interface Listener
