/*
 * Keeps a local menu table in step with a remote menu API. sync sends a GET with the application
 * id and, once rows exist, the newest stored updated_at as last_modified. The response sets three
 * cell menus through Utils and upserts each slide menu by its server id. Deletion is soft: a row
 * with a deleted_at date stays stored and list leaves it out.
 */
package com.calrobex.freshnews.service;

import android.content.Context;
import android.util.Log;

import com.calrobex.freshnews.service.common.WebService;
import com.calrobex.freshnews.service.model.Menu;
import com.calrobex.freshnews.service.util.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lma.module.android.library.core.service.entity.generic.impl.EntityServiceImpl;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuService extends EntityServiceImpl<Menu> {
    private static final String TAG = "MenuService";

    public MenuService(Context context) throws SQLException {
        super(context, Menu.class);
    }

    /**
     * Returns only rows whose deleted_at is null, sorted by the order column ascending, for
     * example orders 3, 1, 2 come back as 1, 2, 3.
     */
    @Override
    public List<Menu> list() throws SQLException {
        QueryBuilder<Menu, Long> queryBuilder = getQueryBuilder();
        queryBuilder.where().isNull("deleted_at");
        queryBuilder.orderBy("order", true);
        return super.list(queryBuilder);
    }

    /**
     * Sorts by updated_at descending with a limit of 1 to get the newest row, then formats its
     * date. It returns null on an empty table, so the first sync sends no last_modified.
     */
    private String getLastModified() throws SQLException {
        QueryBuilder<Menu, Long> queryBuilder = getQueryBuilder();
        queryBuilder.orderBy("updated_at", false);
        queryBuilder.limit(1L);
        List<Menu> menus = super.list(queryBuilder);
        if (menus.size() > 0) {
            Menu menu = menus.get(0);
            // Uses the same pattern as the parser in the response handler, so a stored date
            // formats back to the text the server sent.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return dateFormat.format(menu.getUpdatedAt());
        }
        return null;
    }

    /**
     * Builds a fresh service for each call. SQLException from the constructor or from reading the
     * last date reaches the caller, while errors in the response are only logged.
     */
    public static void sync(final Context context) throws SQLException {
        MenuService menuService = new MenuService(context);
        menuService._sync(context);
    }

    private void _sync(final Context context) throws SQLException {
        RequestParams params = new RequestParams();
        params.put("app_id", Constants.APPLICATION_ID);
        String lastModified = getLastModified();
        if (lastModified != null) {
            params.put("last_modified", lastModified);
        }
        // The loopj client sends this asynchronously, so _sync returns before the handler runs and
        // callers cannot wait on the result here.
        WebService.getInstance().getClient().get(context, Constants.FN_MENU_URL, params, new JsonHttpResponseHandler() {

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                super.onRetry(retryNo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responses) {
                // Only status 200 with a parsed JSON body is applied; any other response leaves
                // the table untouched.
                if (statusCode == 200 && responses !=  null) {
                    try {
                        // getString throws if a cell key is missing, which skips every slide menu
                        // in the same response.
                        Utils.setCellMenu(responses.getString("first_cell_menu"), 1);
                        Utils.setCellMenu(responses.getString("second_cell_menu"), 2);
                        Utils.setCellMenu(responses.getString("third_cell_menu"), 3);

                        JSONArray menuArray = responses.getJSONArray("slide_menus");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        // One bad item ends the loop through the catch below; items saved before
                        // it stay saved.
                        for (int i = 0; i < menuArray.length(); ++i) {
                            JSONObject jsonMenu = menuArray.getJSONObject(i);

                            // Looks up the row by server id so existing rows are overwritten, and
                            // a new Menu takes the same id as the server.
                            Menu menu = get(jsonMenu.getLong("id"));
                            if (menu == null) {
                                menu = new Menu();
                                menu.setId(jsonMenu.getLong("id"));
                            }

                            menu.setTitle(jsonMenu.getString("title"));
                            menu.setType(jsonMenu.getString("type"));
                            menu.setUrl(jsonMenu.getString("url"));
                            menu.setOrder(jsonMenu.getInt("order"));

                            // Update date and deleted date.
                            menu.setUpdatedAt(dateFormat.parse(jsonMenu.getString("updated_at")));
                            // deleted_at is only ever set here. Its absence or a JSON null does not
                            // clear a deletion date already stored.
                            if (!jsonMenu.isNull("deleted_at")) {
                                // The date must match the pattern, or ParseException stops the
                                // loop.
                                menu.setDeletedAt(dateFormat.parse(jsonMenu.getString("deleted_at")));
                            }
                            save(menu);
                        }
                    } catch (JSONException | SQLException | ParseException e) {
                        // Failures are only logged; nothing is retried, and the next sync starts
                        // from whatever rows were saved.
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // Only the response body text is logged; the status code and the throwable are not
                // used.
                Log.e(TAG, res);
            }
        });
    }
}
