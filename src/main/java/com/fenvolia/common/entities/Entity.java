package com.fenvolia.common.entities;

/**
 * A row of an EntityDatabase, stored under its id.
 */
public abstract class Entity {
    public abstract String getId();
}
