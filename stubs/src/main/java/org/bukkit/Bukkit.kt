// Paper/Folia API stand-in.
package org.bukkit

import io.papermc.paper.threadedregions.scheduler.*
import kotlin.math.floor
import org.bukkit.block.Block
import org.bukkit.entity.Item
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.PluginManager

object Bukkit {
    // Set by the stand-in server.
    lateinit var world: World
    @JvmStatic lateinit var pluginManager: PluginManager
    @JvmStatic lateinit var regionScheduler: RegionScheduler
    @JvmStatic lateinit var globalRegionScheduler: GlobalRegionScheduler

    @JvmStatic fun getWorld(name: String) = world.takeIf { it.name == name }
}

/**
 * Unlike Bukkit's Location, there is no yaw, pitch or clone, and the world cannot be null.
 */
class Location(val world: World, var x: Double, var y: Double, var z: Double) {
    fun getBlockX() = floor(x).toInt()
    fun getBlockY() = floor(y).toInt()
    fun getBlockZ() = floor(z).toInt()
    fun getBlock() = world.getBlockAt(this)
    fun subtract(x: Double, y: Double, z: Double) = add(-x, -y, -z)

    fun add(x: Double, y: Double, z: Double): Location {
        this.x += x
        this.y += y
        this.z += z
        return this
    }

    // As the stand-in prints it.
    override fun toString() = "$x $y $z"
}

enum class Material {
    AIR, STONE, ENDER_PEARL,
    WHITE_WOOL, ORANGE_WOOL, MAGENTA_WOOL, LIGHT_BLUE_WOOL, YELLOW_WOOL, LIME_WOOL, PINK_WOOL, GRAY_WOOL,
    LIGHT_GRAY_WOOL, CYAN_WOOL, PURPLE_WOOL, BLUE_WOOL, BROWN_WOOL, GREEN_WOOL, RED_WOOL, BLACK_WOOL
}

enum class Particle { REVERSE_PORTAL }

enum class Sound { ENTITY_ENDERMAN_TELEPORT }

interface World {
    val name: String
    fun getBlockAt(location: Location): Block
    fun spawnParticle(particle: Particle, location: Location, count: Int, offsetX: Double, offsetY: Double, offsetZ: Double, extra: Double)
    fun dropItemNaturally(location: Location, item: ItemStack): Item
    fun playSound(location: Location, sound: Sound, volume: Float, pitch: Float)
}

fun interface Chunk {
    fun isLoaded(): Boolean
}
