// Paper/Folia API stand-in.
package org.bukkit.block

import org.bukkit.*

interface Block {
    fun getLocation(): Location
    fun getType(): Material
    fun getWorld(): World
    fun getX(): Int
    fun getY(): Int
    fun getZ(): Int
    fun getChunk(): Chunk
}
