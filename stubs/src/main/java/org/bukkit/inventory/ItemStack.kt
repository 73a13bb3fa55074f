// Paper/Folia API stand-in.
package org.bukkit.inventory

import org.bukkit.Material

class ItemStack(val type: Material) {
    var amount = 1
}
