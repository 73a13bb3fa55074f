/*
 * Turns wool blocks into elevator nodes. An ender pearl that a player drops and that comes to rest
 * on wool registers that block. Jumping on a node teleports the player to the nearest node of the
 * same wool material straight above, and sneaking teleports them to the nearest one straight
 * below. Nodes live in one shared list that the handlers read and that each add or remove rewrites
 * to the config. The list is built only when the server load event fires, and the particle task
 * starts once every saved entry has been resolved.
 */
package cc.redacted.elevatorWool;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class ElevatorWool extends JavaPlugin implements Listener {

    // Wool blocks that have been turned into elevator nodes; persisted in the config as "world,x,y,z".
    private List<Block> elevator_blocks;
    /**
     * Counts saved entries not yet resolved. Whichever resolution brings it to zero starts the
     * particle task, so the task starts once even though region tasks can finish on different
     * threads.
     */
    private AtomicInteger elevators_loading = new AtomicInteger(0);

    /**
     * Iterates over a copy so that adds or removes made during the loop cannot disturb it. A node
     * in world "world" at 10,64,-3 is stored as "world,10,64,-3".
     */
    private synchronized void SaveElevatorBlocks() {
        var serialized = new ArrayList<String>();
        for (var b : new ArrayList<>(elevator_blocks)) {
            var block_location = b.getLocation();
            serialized.add(block_location.getWorld().getName()+","+block_location.getBlockX()+","+block_location.getBlockY()+","+block_location.getBlockZ());
        }
        getConfig().set("elevator_blocks", serialized);
        saveConfig();
    }

    private void LoadElevatorBlocks() {
        // Replaces any previous list, so nodes held in memory before this call are dropped.
        elevator_blocks = Collections.synchronizedList(new ArrayList<>());
        var serialized = getConfig().getStringList("elevator_blocks");
        // The counter is set before any region task is scheduled, so no task can see zero early.
        this.elevators_loading.set(serialized.size());
        // With nothing saved, no region task would ever count down, so the particle task has to
        // start here.
        if (serialized.isEmpty()) {
            StartElevatorNodeParticleTask();
            return;
        }
        for (var entry : serialized) {
            var parts = entry.split(",");
            var world = Bukkit.getWorld(parts[0]);
            // Entries whose world is not loaded are skipped but still counted down; otherwise the
            // counter would never reach zero and particles would never start.
            if (world == null) {
                if (this.elevators_loading.decrementAndGet() == 0) StartElevatorNodeParticleTask();
                continue;
            }
            var x = Integer.parseInt(parts[1]);
            var y = Integer.parseInt(parts[2]);
            var z = Integer.parseInt(parts[3]);
            var loc = new Location(world, x, y, z);

            // The block is read on the region that owns the location. It is kept only if it is
            // still wool of some colour, so a replaced node disappears from the list and from the
            // config at the next save.
            Bukkit.getRegionScheduler().run(this, loc, task -> {
                Block b = world.getBlockAt(loc);
                if (b.getType().name().endsWith("_WOOL")) {
                    elevator_blocks.add(b);
                }
                if (this.elevators_loading.decrementAndGet() == 0) StartElevatorNodeParticleTask();
            });
        }
    }
    private void StartElevatorNodeParticleTask() {
        // After a 1-tick delay, this runs every 5 ticks over a snapshot of the nodes and schedules
        // each particle on that node's own region.
        Bukkit.getGlobalRegionScheduler().runAtFixedRate(this, task -> {
            for (var block : new ArrayList<>(elevator_blocks)) {
                Bukkit.getRegionScheduler().run(this, block.getLocation(), (regionTask) -> {
                    if (!block.getChunk().isLoaded())
                        return;
                    // The offset puts the particle over the centre of the top face, so a node at
                    // 10,64,-3 emits at 10.5,65,-2.5.
                    var loc = block.getLocation().add(0.5, 1, 0.5);
                    block.getWorld().spawnParticle(Particle.REVERSE_PORTAL, loc, 1, 0.125, 0, 0.125, 0.02);
                });
            }
        }, 1, 5);
    }
    /**
     * Blocks that are not nodes are ignored. A removal is written to the config immediately, and
     * every caller here asks for a pearl to be dropped.
     */
    private void ElevatorNodeRemovedEventHandler(Block block, Boolean should_drop_enderperl) {
        if (elevator_blocks.contains(block)) {
            elevator_blocks.remove(block);
            if (should_drop_enderperl)
                block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(Material.ENDER_PEARL));
            SaveElevatorBlocks();
        }
    }
    /**
     * A block that is already a node is ignored, so the list holds no duplicates.
     */
    private void ElevatorNodeAdded(Block block) {
        if (!elevator_blocks.contains(block)) {
            elevator_blocks.add(block);
            SaveElevatorBlocks();
        }
    }

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, this);
        // Node loading waits for the server load event rather than running here.
        saveDefaultConfig();

        getLogger().info("Enabled");
    }

    @Override
    public void onDisable() {
        // Writes the current list so the config matches memory at shutdown.
        SaveElevatorBlocks();
        getLogger().info("Disabled");
    }

    /********************************** Events **********************************/
    @EventHandler
    public void EnderPerlDropEvent(PlayerDropItemEvent event) {
        var item = event.getItemDrop();
        if (item.getItemStack().getType() != Material.ENDER_PEARL)
            return;
        // The item is checked every 5 ticks after a 5-tick delay. The task cancels after its first
        // check on the ground, whether or not the block below is wool, so a pearl gets one chance
        // to register a node.
        item.getScheduler().runAtFixedRate(this, (task) -> {
            if (!item.isValid()) {
                task.cancel();
                return;
            }
            if (!item.isOnGround())
                return;
            // If the ender pearl landed on wool that is not an elevator node yet, register that block and consume the pearl.
            Block landed_on = item.getLocation().subtract(0, 1, 0).getBlock();
            if (landed_on.getType().name().endsWith("_WOOL") && !elevator_blocks.contains(landed_on)) {
                var pearls = item.getItemStack();
                // Only one pearl is used, so a dropped stack of 3 leaves 2 on the ground and the
                // entity is removed only when none remain.
                pearls.setAmount(pearls.getAmount() - 1);
                if (pearls.getAmount() > 0) item.setItemStack(pearls);
                else item.remove();
                ElevatorNodeAdded(landed_on);
            }
            task.cancel();
        }, null,5,5);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreakEvent(BlockBreakEvent event){
        ElevatorNodeRemovedEventHandler(event.getBlock(), true);
    }
    @EventHandler(ignoreCancelled = true)
    public void onEntityExplodeEvent(EntityExplodeEvent event) {
        for (var block : event.blockList())
            ElevatorNodeRemovedEventHandler(block, true);
    }
    @EventHandler(ignoreCancelled = true)
    public void onBlockExplodeEvent(BlockExplodeEvent event) {
        for (var block : event.blockList())
            ElevatorNodeRemovedEventHandler(block, true);
    }
    @EventHandler(ignoreCancelled = true)
    public void onBlockBurnEvent(BlockBurnEvent event) {
        ElevatorNodeRemovedEventHandler(event.getBlock(), true);
    }
    @EventHandler(ignoreCancelled = true)
    public void onBlockPistonExtendEvent(BlockPistonExtendEvent event) {
        for (var block : event.getBlocks()) {
            // A node that a piston pushes loses its status and drops a pearl; the moved wool is
            // not registered again.
            if (elevator_blocks.contains(block))
                ElevatorNodeRemovedEventHandler(block, true);
        }
    }
    @EventHandler
    public void onServerLoadedEvent(ServerLoadEvent event) {
        LoadElevatorBlocks();
    }

    @EventHandler
    public void onPlayerJumpEvent(PlayerJumpEvent event) {
        // The block directly under the player's feet must be a registered node for the jump to do
        // anything.
        var block_below_player = event.getPlayer().getLocation().subtract(0,1,0).getBlock();
        if (!block_below_player.getType().name().endsWith("_WOOL"))
            return;
        if (!elevator_blocks.contains(block_below_player))
            return;

        var wool_type = block_below_player.getType();
        var player_loc = event.getPlayer().getLocation();

        Block destination = null;
        // Picks the lowest node above in the same world and X/Z column with exactly the same wool
        // material. For example, standing on red wool at y=64 with red nodes at 70 and 80 and a
        // blue node at 67, the destination is 70.
        for (var block : new ArrayList<>(elevator_blocks)) {
            if (block == block_below_player)
                continue;
            if (
                    block.getWorld() == block_below_player.getWorld() &&
                    block.getX() == block_below_player.getX() &&
                    block.getZ() == block_below_player.getZ() &&
                    block.getType() == wool_type && block.getY() > block_below_player.getY() &&
                    (
                        (destination == null || (block.getY() < destination.getY()))
                    )
            ) {
                destination = block;
            }
        }

        if (destination == null)
            return;

        // Found the destination
        player_loc.setY(destination.getY() + 1);
        // Keeps the player's X, Z, yaw and pitch and places their feet one block above the
        // destination, so a node at y=70 puts them at y=71.
        event.getPlayer().teleportAsync(player_loc);
        event.getPlayer().getWorld().playSound(destination.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT,1.0f,1.0f);
    }
    @EventHandler
    public void onPlayerToggleSneakEvent(PlayerToggleSneakEvent event) {
        // Only pressing sneak triggers a descent; releasing it does nothing.
        if (!event.isSneaking())
            return;
        var block_below_player = event.getPlayer().getLocation().subtract(0,1,0).getBlock();
        if (!block_below_player.getType().name().endsWith("_WOOL"))
            return;
        if (!elevator_blocks.contains(block_below_player))
            return;

        var wool_type = block_below_player.getType();
        var player_loc = event.getPlayer().getLocation();

        Block destination = null;
        // Mirrors the jump search, picking the highest matching node below. For example, standing
        // on y=80 with matching nodes at 70 and 64, the destination is 70.
        for (var block : new ArrayList<>(elevator_blocks)) {
            if (block == block_below_player)
                continue;
            if (
                    block.getWorld() == block_below_player.getWorld() &&
                    block.getX() == block_below_player.getX() &&
                    block.getZ() == block_below_player.getZ() &&
                    block.getType() == wool_type && block.getY() < block_below_player.getY() &&
                    (
                        (destination == null || (block.getY() > destination.getY()))
                    )
            ) {
                destination = block;
            }
        }

        if (destination == null)
            return;

        // Found the destination
        player_loc.setY(destination.getY() + 1);
        // Lands the player on top of the destination node, again keeping X, Z and facing.
        event.getPlayer().teleportAsync(player_loc);
        event.getPlayer().getWorld().playSound(destination.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT,1.0f,1.0f);
    }
}
