// Stand-in for Paper's Material: only the materials that config.yml, the tests and the README use.
package org.bukkit;

/**
 * Paper defines every material; other names throw here.
 */
public enum Material {
    DIRT,
    DIAMOND
}
