// Paper/Folia server stand-in: one plug-in, one world ("world"), ticks only when the console asks.
package standin

import com.destroystokyo.paper.event.player.*
import io.papermc.paper.threadedregions.scheduler.*
import java.io.*
import java.lang.reflect.Method
import java.net.URLClassLoader
import java.util.concurrent.*
import java.util.function.*
import org.bukkit.*
import org.bukkit.block.*
import org.bukkit.entity.*
import org.bukkit.event.*
import org.bukkit.event.block.*
import org.bukkit.event.entity.*
import org.bukkit.event.player.*
import org.bukkit.event.server.*
import org.bukkit.inventory.*
import org.bukkit.plugin.*
import org.bukkit.plugin.java.*
import org.yaml.snakeyaml.Yaml

// Takes the plug-in's jar; the current folder is the server's.
fun main(args: Array<String>) = Server(File("."), URLClassLoader(arrayOf(File(args[0]).toURI().toURL()), Server::class.java.classLoader), System.out).run(System.`in`)

class Server(private val folder: File, private val loader: ClassLoader, private val out: PrintStream) : World {
    private lateinit var plugin: JavaPlugin
    private var now = 0L
    private var cancelling = false
    private val blocks = HashMap<Block, Material>()
    private val unloaded_chunks = HashSet<List<Int>>()
    private val handlers = HashMap<Method, Listener>()
    private val tasks = ArrayList<Task>()
    private val items = ArrayList<Thing>()
    private val players = HashMap<String, Thing>()

    init {
        Bukkit.world = this
        // Only public methods are found here, so a handler that is not public never runs. Bukkit
        // also registers the listener class's own non-public handlers.
        Bukkit.pluginManager = PluginManager { listener, _ ->
            for (method in listener.javaClass.methods)
                if (method.isAnnotationPresent(EventHandler::class.java))
                    handlers[method] = listener
        }
        Bukkit.regionScheduler = RegionScheduler { _, _, task -> schedule(task, 1, 0) }
        Bukkit.globalRegionScheduler = GlobalRegionScheduler { _, task, delay, period -> schedule(task, delay, period) }
    }

    fun run(input: InputStream) {
        enable()
        for (line in input.bufferedReader().lineSequence().takeWhile { it != "stop" }) {
            try {
                cancelling = line.startsWith("cancel ")
                command(line.removePrefix("cancel ").split(" "))
            } catch (e: RuntimeException) {
                out.println("unknown command: $line")
            }
        }
        plugin.onDisable()
    }

    private fun enable() {
        val description = Yaml().load<Map<String, String>>(loader.getResourceAsStream("plugin.yml"))
        plugin = loader.loadClass(description["main"]).getConstructor().newInstance() as JavaPlugin
        plugin.init(File(folder, "plugins/" + description["name"]), description["name"]!!)
        plugin.onEnable()
        fire(ServerLoadEvent())
    }

    private fun command(words: List<String>) {
        val block by lazy { WorldBlock(this, words[1].toInt(), words[2].toInt(), words[3].toInt()) }
        val player by lazy { players[words[1]]!! }
        // Blocks that become AIR unless cancelled.
        val gone = ArrayList<Block>()
        when (words[0]) {
            "setblock" -> blocks[block] = Material.valueOf(words[4])
            "join" -> players[words[1]] = Thing(words[1], Location(this, words[2].toDouble(), words[3].toDouble(), words[4].toDouble()), ItemStack(Material.AIR))
            "drop" -> fire(PlayerDropItemEvent(dropItemNaturally(player.location.add(0.0, 2.0, 0.0), ItemStack(Material.valueOf(words[2])).apply { amount = words.getOrNull(3)?.toInt() ?: 1 })))
            "jump" -> fire(PlayerJumpEvent(player))
            "sneak", "unsneak" -> fire(PlayerToggleSneakEvent(player, words[0] == "sneak"))
            "break", "burn" -> {
                gone += block
                fire(if (words[0] == "break") BlockBreakEvent(block) else BlockBurnEvent(block))
            }
            "explode", "blast" -> {
                gone += (0 until 27).map { block.add(it % 3 - 1, it / 3 % 3 - 1, it / 9 - 1) }.filter { it.type != Material.AIR }
                fire(if (words[0] == "explode") EntityExplodeEvent(gone) else BlockExplodeEvent(gone))
            }
            "push" -> {
                val stack = generateSequence(block) { it.add(0, 1, 0) }.takeWhile { it.type != Material.AIR }.toList().reversed()
                fire(BlockPistonExtendEvent(stack))
                if (!cancelling)
                    for (pushed in stack)
                        blocks[pushed.add(0, 1, 0)] = blocks.remove(pushed)!!
            }
            "tick" -> repeat(words.getOrNull(1)?.toInt() ?: 1) { tick() }
            "unload" -> unloaded_chunks += listOf(words[1].toInt(), words[2].toInt())
            "load" -> unloaded_chunks -= listOf(words[1].toInt(), words[2].toInt())
            "where" -> out.println("${words[1]} ${player.at}")
            "reload" -> {
                plugin.onDisable()
                handlers.clear()
                tasks.clear()
                enable()
            }
            else -> error("unknown")
        }
        if (!cancelling) gone.forEach { blocks.remove(it) }
    }

    private fun fire(event: Event) {
        for ((method, listener) in handlers)
            // Handlers run in map order, without priorities. Only the console's cancel prefix
            // cancels an event, and a cancelled event skips handlers marked ignoreCancelled.
            if (method.parameterTypes[0].isInstance(event) && !(cancelling && method.getAnnotation(EventHandler::class.java).ignoreCancelled))
                method.invoke(listener, event)
    }

    // Items with AIR under them fall one block, then the tasks that are due run.
    private fun tick() {
        now++
        items.filter { !it.isOnGround }.forEach { it.at.y-- }
        for (task in ArrayList(tasks)) {
            if (task.due > now || task !in tasks)
                continue
            if (task.period == 0L)
                task.cancel()
            task.due += task.period
            task.job.accept(task)
        }
    }

    private fun schedule(job: Consumer<ScheduledTask>, delay: Long, period: Long) = Task(job, now + delay, period).also { tasks += it }

    private fun copy(location: Location) = Location(this, location.x, location.y, location.z)

    override val name = "world"
    override fun getBlockAt(location: Location): Block = WorldBlock(this, location.getBlockX(), location.getBlockY(), location.getBlockZ())

    // Volume and pitch are ignored.
    override fun playSound(location: Location, sound: Sound, volume: Float, pitch: Float) = out.println("sound $sound $location")

    // Count, offsets and extra are ignored.
    override fun spawnParticle(particle: Particle, location: Location, count: Int, offsetX: Double, offsetY: Double, offsetZ: Double, extra: Double) =
        out.println("particle $particle $location")

    // The item lands exactly at the given spot, where Bukkit adds a small random offset.
    override fun dropItemNaturally(location: Location, item: ItemStack): Item {
        out.println("item ${item.type} $location")
        return Thing(item.type.name, location, item).also { items += it }
    }

    private data class WorldBlock(override val world: Server, override val x: Int, override val y: Int, override val z: Int) : Block {
        fun add(x: Int, y: Int, z: Int) = WorldBlock(world, this.x + x, this.y + y, this.z + z)
        override val location get() = Location(world, x.toDouble(), y.toDouble(), z.toDouble())
        override val type get() = world.blocks[this] ?: Material.AIR
        override val chunk get() = Chunk { listOf(x shr 4, z shr 4) !in world.unloaded_chunks }
    }

    private inner class Task(val job: Consumer<ScheduledTask>, var due: Long, val period: Long) : ScheduledTask {
        override fun cancel(): ScheduledTask.CancelledState {
            tasks -= this
            return ScheduledTask.CancelledState.CANCELLED_BY_CALLER
        }
    }

    // A player, named, or an item, named after its material.
    private inner class Thing(val name: String, location: Location, override var itemStack: ItemStack) : Player, Item {
        var at = copy(location)

        override val location get() = copy(at)
        override val world get() = this@Server
        /**
         * A player never joins items, so it is never valid here, unlike an online Paper player.
         */
        override val isValid get() = this in items
        override val isOnGround get() = location.subtract(0.0, 1.0, 0.0).getBlock().type != Material.AIR

        override fun remove() {
            items -= this
            out.println("removed $name $at")
        }

        // A removed entity's task is dropped when it is next due.
        override val scheduler get() = EntityScheduler { _, job, _, delay, period ->
            schedule({ if (isValid) job.accept(it) else it.cancel() }, delay, period)
        }

        /**
         * Moves at once and returns a completed future, where Paper may complete it on a later
         * tick.
         */
        override fun teleportAsync(location: Location): CompletableFuture<Boolean> {
            at = copy(location)
            out.println("teleport $name $location")
            return CompletableFuture.completedFuture(true)
        }
    }
}
