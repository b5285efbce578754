package org.bukkit;

/**
 * Stand-in for a place in a world: the stand-in server has one spot per player and no coordinates.
 */
public class Location {
}
