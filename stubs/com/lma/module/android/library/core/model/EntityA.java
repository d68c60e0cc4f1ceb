// Stand-in for the EntityA base entity of the com.lma.module.android.library helper library,
// written from the app's callers.
package com.lma.module.android.library.core.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base of the ORMLite entities. The id is assigned by the app (server ids), not generated.
 */
public abstract class EntityA {

    @DatabaseField(columnName = "id", id = true)
    private Long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
