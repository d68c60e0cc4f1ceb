/*
 * Robolectric test of the two grid screens opened from the drawer, both filled by the first sync
 * from the feed backend. It opens each screen by performing the navigation menu item at the index
 * its EMenu has in Constants.MENUS, then reads the titles from the RecyclerView's view holders. On
 * the plus grid, a click must start the detail screen with the article id. A long click must start
 * a chooser around a share intent. Rebinding a cell to an article without an image must clear its
 * ImageView.
 */
package com.calrobex.freshnews.activity.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.TestSupport;
import com.calrobex.freshnews.activity.MainActivity;
import com.calrobex.freshnews.activity.NewsDetailActivity;
import com.calrobex.freshnews.service.Constants;
import com.calrobex.freshnews.service.model.EMenu;
import com.google.android.material.navigation.NavigationView;
import com.lma.module.android.library.ui.widget.pulltorefreshlistview.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlusGridTest {

    @After
    public void tearDown() throws Exception {
        // Stops the backend so the next test can start its own.
        TestSupport.stopBackend();
    }

    @Test
    public void drawerPlusAndKnowledgeGridsOpenAndShareArticles() throws Exception {
        TestSupport.startBackend(TestSupport.resource("/news/feed.json"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView list = main.findViewById(R.id.listView);
        // The grids show the data stored by this sync, so the home list must fill first.
        TestSupport.await(() -> list.getWrappedAdapter().getCount() > 0);

        // Categories 2 and 3 (plus-only too), newest first; item 14 is category 3 by its link.
        RecyclerView grid = open(main, EMenu.FN_PLUS);
        assertEquals(List.of("How rice grows", "Inside the rail line", "Chef interview"), titles(grid));

        // Position 1 is the second title in the asserted order, which the detail intent shows is
        // item 13.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(13L, detail.getLongExtra("id", -1));

        grid.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        // The started activity is a chooser; the share intent travels in its EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Chef interview", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://m.site.example/freshnewsplus/16-chef-interview.html", share.getStringExtra(Intent.EXTRA_TEXT));

        // A cell bound again to an article without an image drops the picture it showed.
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(0);
        ImageView image = cell.itemView.findViewById(R.id.feedImageView);
        // A red drawable is set first, so a null drawable afterwards proves the bind cleared it.
        image.setImageDrawable(new ColorDrawable(Color.RED));
        ((RecyclerView.Adapter) grid.getAdapter()).onBindViewHolder(cell, 2);
        assertNull(image.getDrawable());

        // The knowledge grid is opened the same way and shows only one title.
        assertEquals(List.of("How rice grows"), titles(open(main, EMenu.FN_KNOWLEDGE)));
    }

    private static RecyclerView open(MainActivity main, EMenu menu) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        ((MenuBuilder) nav.getMenu()).performItemAction(nav.getMenu().getItem(Arrays.asList(Constants.MENUS).indexOf(menu)), 0);
        // Half a second of looper time lets the screen switch and the grid's first layout finish
        // before the grid is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return main.findViewById(R.id.recyclerView);
    }

    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for positions that are not laid out,
            // so every item must fit on screen.
            titles.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.descTextView)).getText().toString());
        }
        return titles;
    }
}
