/*
 * Requires each entity to supply the string field used as its index.
 */
package com.zentaria.dallas_core.ui.view.indexstickyview.entity;

public interface BaseEntity {
    String getIndexField();
}
