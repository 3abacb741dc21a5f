/*
 * Holds the row id shared by all entities; callers in this store pass -1 for items not yet
 * inserted.
 */
package com.briratra.model.notification.dal.entity;

public class EntityBase {
    protected long id;

    public long getId(){
        return id;
    }

    protected EntityBase(long id){
        this.id = id;
    }
    protected void setId(int id){
        this.id = id;
    }
}
