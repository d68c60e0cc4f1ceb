/*
 * Checks the menu sync from start to finish. The first start stores the slide menus and the
 * cell-menu setting, and the home list shows three cell buttons in the order the data gives. A
 * later MenuService.sync against changed data applies only the changes. The backend is restarted
 * with new data between the two phases. The ids read through MenuService.list() are the test's
 * only view of what is stored.
 */
package com.calrobex.freshnews.service;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.TestSupport;
import com.calrobex.freshnews.activity.MainActivity;
import com.calrobex.freshnews.service.model.ECellMenu;
import com.calrobex.freshnews.service.model.Menu;
import com.lma.module.android.library.core.util.PreferencesUtils;
import com.lma.module.android.library.ui.widget.pulltorefreshlistview.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MenuSyncTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.stopBackend();
    }

    @Test
    public void startStoresCellAndSlideMenusAndLaterAsksOnlyForChanges() throws Exception {
        TestSupport.startBackend(data("base.json"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuService menus = new MenuService(main);
        // Not deleted, by order.
        TestSupport.await(() -> ids(menus).equals(Arrays.asList(3L, 1L, 2L)));
        // The first cell menu is kept in preferences as the string "radio" under the key
        // "1.cell.menu".
        assertEquals("radio", PreferencesUtils.getInstance().getString("1.cell.menu"));

        PullToRefreshListView list = main.findViewById(R.id.listView);
        // Waits for both an adapter and three rows, since the list is filled only after the menus
        // arrive.
        TestSupport.await(() -> list.getWrappedAdapter() != null && list.getWrappedAdapter().getCount() == 3);
        ListAdapter rows = list.getWrappedAdapter();
        ECellMenu[] expected = {ECellMenu.RADIO, ECellMenu.FACEBOOK, ECellMenu.WATCH_TV};
        for (int i = 0; i < 3; i++) {
            // Each row is built by getView with a null convertView, and its action button carries
            // its ECellMenu under the TAG_CELL_MENU tag.
            assertEquals(expected[i], rows.getView(i, null, list).findViewById(R.id.cellActionButton).getTag(R.id.TAG_CELL_MENU));
        }

        // The server now also holds menu 9, last changed before the first sync: a sync that sends
        // last_modified never gets it, but gets the deletion of 2 and the new menu 5.
        TestSupport.startBackend(data("menus-changed.json"));
        MenuService.sync(main);
        // Menus 3 and 1 are kept, 2 is removed and 5 is added. The absence of 9 shows that the
        // request was incremental.
        TestSupport.await(() -> ids(menus).equals(Arrays.asList(3L, 1L, 5L)));
    }

    private String data(String name) throws Exception {
        return TestSupport.resource("/push-menu-ads/" + name);
    }

    /**
     * Wraps the checked SQLException so the method can be called inside the lambda passed to
     * await.
     */
    private static List<Long> ids(MenuService menus) {
        try {
            return menus.list().stream().map(Menu::getId).collect(Collectors.toList());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
