// Paper/Folia API stand-in.
package org.bukkit.event.player

import org.bukkit.entity.*
import org.bukkit.event.Event

/**
 * Unlike Bukkit's, neither has setCancelled.
 */
class PlayerDropItemEvent(val itemDrop: Item) : Event()

class PlayerToggleSneakEvent(val player: Player, val isSneaking: Boolean) : Event()
