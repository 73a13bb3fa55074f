// Paper/Folia API stand-in: a YAML file's top-level keys.
package org.bukkit.configuration.file

import java.io.File
import org.yaml.snakeyaml.Yaml

abstract class FileConfiguration {
    private var values: MutableMap<String, Any?> = HashMap()

    fun set(path: String, value: Any?) { values[path] = value }

    /**
     * Bukkit keeps only strings and primitives; here every item, null too, becomes text.
     */
    fun getStringList(path: String): List<String> = (values[path] as? List<*>)?.map { "$it" }.orEmpty()

    fun load(file: File) {
        values = file.reader().use { Yaml().load<MutableMap<String, Any?>?>(it) } ?: values
    }

    fun save(file: File) = file.writer().use { Yaml().dump(values, it) }
}
