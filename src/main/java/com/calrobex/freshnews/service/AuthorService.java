/*
 * Entity service for Author records; the constructor binds the generic base to Author and passes
 * on its SQLException.
 */
package com.calrobex.freshnews.service;

import android.content.Context;

import com.calrobex.freshnews.service.model.Author;
import com.lma.module.android.library.core.service.entity.generic.impl.EntityServiceImpl;

import java.sql.SQLException;

public class AuthorService extends EntityServiceImpl<Author> {
    public AuthorService(Context context) throws SQLException {
        super(context, Author.class);
    }
}
