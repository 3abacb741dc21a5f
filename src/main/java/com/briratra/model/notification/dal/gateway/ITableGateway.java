/*
 * Contract for per-table access keyed by a long row id: listing ids and items, lookup and
 * existence check by id, and insert, update and delete, where insertItem returns a long.
 */
package com.briratra.model.notification.dal.gateway;

import com.briratra.model.notification.dal.entity.EntityBase;

import java.util.List;

interface ITableGateway<T extends EntityBase> {
    List<Long> getIds();
    List<T> getAllItems();

    T getItemById(long id);
    boolean isItemExist(long id);

    long insertItem(T item);
    void updateItem(long id, T item);
    void deleteItem(long id);
}
