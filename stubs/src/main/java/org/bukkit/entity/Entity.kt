// Paper/Folia API stand-in.
package org.bukkit.entity

import io.papermc.paper.threadedregions.scheduler.EntityScheduler
import java.util.concurrent.CompletableFuture
import org.bukkit.*
import org.bukkit.inventory.ItemStack

interface Entity {
    fun getLocation(): Location
    fun getWorld(): World
    fun isValid(): Boolean
    fun isOnGround(): Boolean
    fun remove()
    fun getScheduler(): EntityScheduler
    fun teleportAsync(location: Location): CompletableFuture<Boolean>
}

interface Item : Entity {
    fun getItemStack(): ItemStack
}

interface Player : Entity
