// Stand-in for Paper's EntityType: only the types the stand-in server places.
package org.bukkit.entity;

public enum EntityType {
    ITEM,
    ARROW
}
