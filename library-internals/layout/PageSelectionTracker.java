/*
 * onPageSelected queues each newly selected position, skipping a repeat of the last one.
 * loadPendingPages drains that queue first-in first-out, looks up each position in the resolver
 * context's items, and submits a MultiCaseTask for that element's actions to the context's
 * controller. The very first selection is loaded at once. Later ones wait until
 * onPageScrollStateChanged reports the idle state.
 */
package layout;

import androidx.viewpager2.widget.ViewPager2;

import collections.RingDeque;
import diagnostics.DebugConfig;
import model.Element;
import app.adcolony.ResolverContext;
import app.datastore2.MultiCaseTask;

import java.util.List;

/**
 * Keeps track of the selected page in [ViewPager2].
 * Runs the actions of each newly selected page once scrolling settles.
 */
public final class PageSelectionTracker extends ViewPager2.OnPageChangeCallback
{
    public final ResolverContext resolverContext;
    public final RingDeque pendingPages;
    /**
     * -1 means no page has been selected yet, and it is what allows the immediate load in
     * onPageSelected.
     */
    public int lastSelectedPage;

    public PageSelectionTracker(ResolverContext holder)
    {
        this.resolverContext = holder;
        this.pendingPages = new RingDeque();
        this.lastSelectedPage = -1;
    }

    public final void loadPendingPages()
    {
        while (!this.pendingPages.isEmpty()) {
            // Each queued position must still be a valid index into items, or List.get throws.
            int selectedPage = ((Number) pendingPages.removeFirst()).intValue();

            int diffFlag = DebugConfig.level;
            Element element = (Element) ((List) resolverContext.items).get(selectedPage);

            List actions = element.content().actions();
            // A page without actions is removed from the queue with no task submitted.
            if (actions != null) {
                resolverContext.controller.execute(new MultiCaseTask(6, actions, resolverContext));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            loadPendingPages();
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        int diffFlag = DebugConfig.level;
        // Example: the first selection, 0, loads at once; selecting 1 and then 2 mid-swipe queues
        // both, and they run in that order when the pager goes idle. Selecting 2 again is ignored.
        if (lastSelectedPage == position) {
            return;
        }

        this.pendingPages.addLast(Integer.valueOf(position));
        if (this.lastSelectedPage == -1) {
            loadPendingPages();
        }

        // Updated after the load, so only the first call ever sees -1.
        this.lastSelectedPage = position;
    }
}
