// Paper/Folia API stand-in.
package org.bukkit.entity

import io.papermc.paper.threadedregions.scheduler.EntityScheduler
import java.util.concurrent.CompletableFuture
import org.bukkit.*
import org.bukkit.inventory.ItemStack

interface Entity {
    val location: Location
    val world: World
    val isValid: Boolean
    val isOnGround: Boolean
    val scheduler: EntityScheduler
    fun remove()
    fun teleportAsync(location: Location): CompletableFuture<Boolean>
}

interface Item : Entity {
    var itemStack: ItemStack
}

/**
 * Player adds nothing to Entity here, unlike Bukkit's, which extends HumanEntity.
 */
interface Player : Entity
