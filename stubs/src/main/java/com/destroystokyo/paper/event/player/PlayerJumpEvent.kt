// Paper/Folia API stand-in.
package com.destroystokyo.paper.event.player

import org.bukkit.entity.Player
import org.bukkit.event.Event

/**
 * Unlike Paper's, this event carries no from or to location and cannot be cancelled.
 */
class PlayerJumpEvent(val player: Player) : Event()
