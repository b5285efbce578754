package org.bukkit.entity;

/**
 * Stand-in for a human entity: the type that inventory events name; every one here is a player.
 */
public interface HumanEntity {
}
