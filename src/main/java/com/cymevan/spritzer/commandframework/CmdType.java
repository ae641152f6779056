package com.cymevan.spritzer.commandframework;

/**
 * Selects which of the two packet formats a command uses.
 */
enum CmdType {
    /**
     * This command type indicate that the command is related to Suzaku type
     * packet.
     */
    SUZAKU,
    /**
     * This command type indicate that the command is related to primary device
     * type packet.
     */
    SPRITZER
}
