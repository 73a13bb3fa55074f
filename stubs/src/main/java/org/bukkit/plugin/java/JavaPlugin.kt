// Paper/Folia API stand-in.
package org.bukkit.plugin.java

import java.io.File
import java.nio.file.Files
import java.util.logging.Logger
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.plugin.Plugin

abstract class JavaPlugin : Plugin {
    private lateinit var config_file: File
    lateinit var logger: Logger
    /**
     * Unlike Bukkit, the jar's config.yml is not set as defaults, and there is no reloadConfig.
     */
    val config: FileConfiguration by lazy { object : FileConfiguration() {}.apply { if (config_file.exists()) load(config_file) } }

    // Called by the stand-in server before onEnable.
    fun init(data_folder: File, name: String) {
        config_file = File(data_folder, "config.yml")
        logger = Logger.getLogger(name)
    }

    open fun onEnable() {}
    open fun onDisable() {}
    fun saveConfig() = config.save(config_file)

    fun saveDefaultConfig() {
        config_file.parentFile.mkdirs()
        if (!config_file.exists())
            javaClass.classLoader.getResourceAsStream("config.yml")!!.use { Files.copy(it, config_file.toPath()) }
    }
}
