// Paper/Folia API stand-in.
package io.papermc.paper.threadedregions.scheduler

import java.util.function.Consumer
import org.bukkit.Location
import org.bukkit.plugin.Plugin

interface ScheduledTask {
    fun cancel(): CancelledState

    /**
     * Folia's enum has further states, such as CANCELLED_ALREADY; here there is one.
     */
    enum class CancelledState { CANCELLED_BY_CALLER }
}

fun interface RegionScheduler {
    fun run(plugin: Plugin, location: Location, task: Consumer<ScheduledTask>): ScheduledTask
}

fun interface GlobalRegionScheduler {
    fun runAtFixedRate(plugin: Plugin, task: Consumer<ScheduledTask>, initialDelayTicks: Long, periodTicks: Long): ScheduledTask
}

fun interface EntityScheduler {
    fun runAtFixedRate(plugin: Plugin, task: Consumer<ScheduledTask>, retired: Runnable?, initialDelayTicks: Long, periodTicks: Long): ScheduledTask?
}
