// Stand-in for Paper's Arrow.
package org.bukkit.entity;

public interface Arrow extends Entity {
    boolean isInBlock();
}
