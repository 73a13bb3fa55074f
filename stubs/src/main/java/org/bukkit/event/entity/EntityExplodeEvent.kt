// Paper/Folia API stand-in.
package org.bukkit.event.entity

import org.bukkit.block.Block
import org.bukkit.event.Event

/**
 * No setCancelled, unlike Bukkit's.
 */
class EntityExplodeEvent(private val blocks: List<Block>) : Event() {
    fun blockList() = blocks
}
