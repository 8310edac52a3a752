package com.altaren.mate;

/**
 * Marks the types that hold the game's parameters and hand them on.
 */
public interface Field {
}
