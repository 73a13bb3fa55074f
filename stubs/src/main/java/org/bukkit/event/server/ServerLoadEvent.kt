// Paper/Folia API stand-in.
package org.bukkit.event.server

import org.bukkit.event.Event

class ServerLoadEvent : Event()
