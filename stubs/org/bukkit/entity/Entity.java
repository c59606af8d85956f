// Stand-in for Paper's Entity.
package org.bukkit.entity;

public interface Entity {
    EntityType getType();

    boolean isOnGround();

    void remove();
}
