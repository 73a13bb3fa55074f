// Paper/Folia API stand-in.
package org.bukkit.event.block

import org.bukkit.block.Block
import org.bukkit.event.Event

/**
 * Unlike Bukkit's, none has setCancelled.
 */
class BlockBreakEvent(val block: Block) : Event()

class BlockBurnEvent(val block: Block) : Event()

class BlockExplodeEvent(private val blocks: List<Block>) : Event() {
    fun blockList() = blocks
}

class BlockPistonExtendEvent(val blocks: List<Block>) : Event()
