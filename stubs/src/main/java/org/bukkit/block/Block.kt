// Paper/Folia API stand-in.
package org.bukkit.block

import org.bukkit.*

interface Block {
    val location: Location
    val type: Material
    val world: World
    val x: Int
    val y: Int
    val z: Int
    val chunk: Chunk
}
