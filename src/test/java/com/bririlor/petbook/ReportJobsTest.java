/*
 * Drives the reports tab, the bill tab's flow detail screen and a category's or tag's bill list
 * through the real UI under Robolectric, with AppHarness supplying the backend. Each test logs in
 * with a phone number used by no other test here and posts its bills with BillJobsTest.bill. It
 * then opens screens by clicks and uses waitFor until the texts on screen match, since the lists
 * fill after the screens appear. The helpers find a report page inside the reports fragment,
 * compare a view's texts exactly and in order, tap through the window as a finger would, and read
 * a category block's bill rows. NewPieView's state is read by field name through
 * ReflectionHelpers, so renaming those fields breaks these asserts.
 */
package com.bririlor.petbook;

import static com.bririlor.petbook.AppHarness.texts;
import static com.bririlor.petbook.AppHarness.waitFor;
import static com.bririlor.petbook.BillJobsTest.bill;
import static com.bririlor.petbook.BillJobsTest.pad;
import static com.bririlor.petbook.BillJobsTest.pick;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bririlor.petbook.activity.MainActivity;
import com.bririlor.petbook.activity.WebViewActivity;
import com.bririlor.petbook.flows.FlowDetailActivity;
import com.bririlor.petbook.flows.TypeDetailActivity;
import com.bririlor.petbook.fragment.BaobiaoFragment;
import com.bririlor.petbook.fragment.FlowDetailFragment;
import com.bririlor.petbook.fragment.ListPageFragment;
import com.bririlor.petbook.fragment.WebFragment;
import com.bririlor.petbook.widget.NewPieView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

/** Job 11: the reports tab, the bill tab's flow detail and a category's or a tag's bills. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    /**
     * Runs once before any test, so every later login, bill post and asserted URL has
     * AppHarness.server() to go to.
     */
    @BeforeClass
    public static void backend() {
        AppHarness.server();
    }

    /**
     * Both are fixed when the class loads. LAST is the first day of the month before TODAY, so if
     * today is the 15th, LAST is the 1st of the previous month, and bills dated from it fall into
     * the previous month.
     */
    static final LocalDate TODAY = LocalDate.now(), LAST = TODAY.minusMonths(1).withDayOfMonth(1);

    /** The reports tab's page of the given type, once the pager has made it. */
    static View page(MainActivity main, Class<? extends Fragment> type) {
        // A one-element array lets the lambda below record its result, since a lambda cannot
        // assign a local variable.
        final Fragment[] found = new Fragment[1];
        // The pager makes its pages when it needs them, so the page may not exist yet when this is
        // called.
        waitFor("a " + type.getSimpleName(), () -> {
            // The report pages are child fragments of BaobiaoFragment, so its child fragment
            // manager is searched, not the activity's.
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                if (tab instanceof BaobiaoFragment) {
                    for (Fragment p : tab.getChildFragmentManager().getFragments()) {
                        // A page only counts once it has a view, so the returned view is never
                        // null. If several pages match, the last one wins.
                        if (type.isInstance(p) && p.getView() != null) found[0] = p;
                    }
                }
            }
            // The wait ends only when a match has been recorded.
            return found[0] != null;
        });
        // found[0] is set by the time the wait returns, because the wait's condition is that it is
        // not null.
        return found[0].getView();
    }

    static void shows(View list, String... texts) {
        // The texts must match exactly and in order, so a missing, extra or reordered text keeps
        // the wait going. The description includes the list's current texts, which shows what was
        // on screen if the wait fails.
        waitFor(asList(texts) + " in " + texts(list), () -> texts(list).equals(asList(texts)));
    }

    /** A tap through the window at the view's centre, as a finger gives it. */
    static void tapCentre(Activity screen, View view) {
        // The touch goes to the decor view, which works in window coordinates, so the view's
        // position in the window is used and not its position in its parent.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a 300 by 300 view at (100, 200) in the window is tapped at (250, 350).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Both events share one down time, and the up event comes 50 ms later, so together they
        // form a single tap.
        long t = SystemClock.uptimeMillis();
        // Unlike performClick, sending the events from the decor view passes them through every
        // parent, so the chart's own touch handling decides what the tap does.
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Only direct children are checked. The texts of all the views inside a row count toward a
     * match, and the first matching row is returned.
     */
    static View rowShowing(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The failure message lists every text in the list.
        throw new AssertionError("no row showing " + text + " in " + texts(list));
    }

    @Test
    public void theReportsTabDrawsThePieByLevelMonthAndTypeAndShowsItsListAndWebPages() throws Exception {
        // A number no other test here uses, so the totals below count only the five bills posted
        // here.
        BillJobsTest.login("13901000001");
        // Three expense bills this month (30, 20 and 50, the first with a note and a tag) and two
        // bills dated in LAST (15, and 88 that appears as revenue).
        bill(102, "30", TODAY + " 12:00", "面条", "出差");
        bill(202, "20", TODAY + " 13:00", "");
        bill(401, "50", TODAY + " 14:00", "狗粮");
        bill(103, "15", LAST + " 19:00", "饺子");
        bill(1101, "88", LAST + " 10:00", "");
        MainActivity main = BillJobsTest.billTab();
        // Opens the reports tab, whose pager makes the pages searched below.
        main.findViewById(R.id.rbBb).performClick();
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        // The tabs are read only after all three exist, so getTabAt(1) is not read before that tab
        // has been added.
        waitFor("the report tabs", () -> tabs.getTabCount() == 3);
        assertEquals("宠物账本", tabs.getTabAt(1).getText());

        // the pie page: this month's expense by first-level category, and the tags
        View pie = page(main, FlowDetailFragment.class);
        NewPieView chart = pie.findViewById(R.id.pieView);
        // The rows are ordered by amount, 50, 30, 20, and not in the order the bills were posted
        // (30, 20, 50). Each category shows its count and its total.
        shows(pie.findViewById(R.id.rvAllTypes), "宠物", "1笔", "50.00", "餐饮", "1笔", "30.00", "交通", "1笔", "20.00");
        // The chart's labels follow the same order as the list.
        assertEquals(asList("宠物", "餐饮", "交通"), ReflectionHelpers.getField(chart, "labels"));
        assertEquals("总支出", ReflectionHelpers.getField(chart, "title"));
        // Only the tagged bill of 30 is listed under the tags.
        assertEquals(asList("出差", "1笔", "30.00"), texts(pie.findViewById(R.id.rvMyTags)));

        // second level, then last month from the picker
        pie.findViewById(R.id.tvType).performClick();
        // The next level down gives the same three amounts under finer names.
        shows(pie.findViewById(R.id.rvAllTypes), "宠物食品", "1笔", "50.00", "午餐", "1笔", "30.00", "打车", "1笔", "20.00");
        assertEquals(asList("宠物食品", "午餐", "打车"), ReflectionHelpers.getField(chart, "labels"));
        pie.findViewById(R.id.tvDate).performClick();
        // Picks LAST's year and its month as pad formats it, so the page shows only the bills
        // dated in LAST.
        pick(String.valueOf(LAST.getYear()), pad(LAST.getMonthValue()));
        // Only the 15 expense is left: the 88 bill in LAST is revenue and the other bills belong
        // to this month.
        shows(pie.findViewById(R.id.rvAllTypes), "晚餐", "1笔", "15.00");

        // a tap on the pie's centre switches to revenue
        // (the screen draws it; Robolectric does not, so the test draws it as the screen would)
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        tapCentre(main, chart);
        // The month stays at LAST, so the revenue shown is the one bill of 88.
        shows(pie.findViewById(R.id.rvAllTypes), "红包", "1笔", "88.00");
        assertEquals("总收入", ReflectionHelpers.getField(chart, "title"));

        // the list page: its rows, and a row opens its page
        ((ViewPager) main.findViewById(R.id.vp_container)).setCurrentItem(1);
        RecyclerView rows = page(main, ListPageFragment.class).findViewById(R.id.rv);
        // The list page keeps its own month, so it still shows this month's bill of 50 even though
        // the pie page was moved to LAST.
        shows(rows, "宠物食品", "1次宠物食品，共50.00元");
        rows.getChildAt(0).performClick();
        // The intent that the row click started, which names the web screen and the page URL.
        Intent web = AppHarness.nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AppHarness.server().baseUrl() + "page/report", web.getStringExtra("URL"));

        // any other tab is a web page
        ((ViewPager) main.findViewById(R.id.vp_container)).setCurrentItem(2);
        WebView guide = page(main, WebFragment.class).findViewById(R.id.webview);
        // The guide page's URL has clientType=android added.
        assertEquals(AppHarness.server().baseUrl() + "page/guide?clientType=android", shadowOf(guide).getLastLoadedUrl());
    }

    @Test
    public void aListTabShownFirstLoadsItsRows() throws Exception {
        // A number of its own, so the list shows only the single bill of 60 posted here.
        BillJobsTest.login("13901000002");
        bill(403, "60", TODAY + " 12:00", "洗澡");
        // Builds the main screen directly instead of opening it through the bill tab, so that the
        // list page is the first report page shown.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the just-created screen finish its startup work before the new intent arrives.
        AppHarness.settle();
        // Sends a new intent to the running activity asking for the reports tab at report index
        // "1" (passed as a string), which is the list page.
        main.newIntent(new Intent(main.get(), MainActivity.class)
                .putExtra(MainActivity.PAGE_INDEX, R.id.rbBb).putExtra(MainActivity.REPORT_INDEX, "1"));
        shows(page(main.get(), ListPageFragment.class).findViewById(R.id.rv), "宠物美容", "1次宠物美容，共60.00元");
    }

    @Test
    public void theFlowDetailSwitchesTypeAndMonthAndARowOpensItsBills() throws Exception {
        // A number of its own, for four bills: 30 (tagged) and 20 as expense this month, 300 as
        // revenue this month, and 80 as expense in LAST.
        BillJobsTest.login("13901000003");
        bill(102, "30", TODAY + " 12:00", "面条", "出差");
        bill(1001, "300", TODAY + " 09:00", "");
        bill(202, "20", TODAY + " 13:00", "");
        bill(302, "80", LAST + " 10:00", "外套");
        MainActivity main = BillJobsTest.billTab();
        // This month's expense is 30 + 20 = 50. The 300 revenue and the 80 from LAST are not
        // counted.
        waitFor("this month's totals", () -> BillJobsTest.text(main, R.id.tvZc).equals("50.00"));
        main.findViewById(R.id.tvDetail).performClick();
        FlowDetailActivity detail = AppHarness.started(FlowDetailActivity.class);
        // The date label has no leading zero on the month, because getMonthValue gives a plain
        // int.
        assertEquals(TODAY.getYear() + "年" + TODAY.getMonthValue() + "月", BillJobsTest.text(detail, R.id.tvDate));
        shows(detail.findViewById(R.id.rvAllTypes), "餐饮", "1笔", "30.00", "交通", "1笔", "20.00");
        shows(detail.findViewById(R.id.rvMyTags), "出差", "1笔", "30.00");

        detail.findViewById(R.id.rbIncome).performClick();
        // Switching to revenue leaves only the 300 bill.
        shows(detail.findViewById(R.id.rvAllTypes), "工作收入", "1笔", "300.00");
        // Expense is selected again before the month is changed, so the list below shows LAST's
        // expense.
        detail.findViewById(R.id.rbPay).performClick();
        detail.findViewById(R.id.tvDate).performClick();
        pick(String.valueOf(LAST.getYear()), pad(LAST.getMonthValue()));
        // Only the 80 bill is an expense in LAST.
        shows(detail.findViewById(R.id.rvAllTypes), "购物", "1笔", "80.00");

        ((RecyclerView) detail.findViewById(R.id.rvAllTypes)).getChildAt(0).performClick();
        // The first row opens the bills of that category, titled with its name.
        TypeDetailActivity bills = AppHarness.started(TypeDetailActivity.class);
        assertEquals("购物", BillJobsTest.text(bills, R.id.tvTitle));
        // Each block shows a second-level category with its count and total, then one note, time
        // and amount for each of its bills.
        shows(bills.findViewById(R.id.llContainer), "衣服", "共1笔", "80.00", "外套", LAST + " 10:00", "80.00");
    }

    @Test
    public void thePiesTakeTheirLayoutHeightOrTheirOwnInAScrollAndAPaddedPieStaysRound() {
        // The layouts are inflated with the app theme so that their theme attributes resolve
        // without an activity.
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // An UNSPECIFIED spec is what a scrolling parent gives along its scroll direction.
        int scroll = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View pie = null;
        // Both the fragment's pie and the activity's pie are checked. After the loop, pie holds
        // the activity's pie.
        for (int screen : new int[] {R.layout.fragment_flow_detail, R.layout.activity_flow_detail}) {
            pie = LayoutInflater.from(themed).inflate(screen, null).findViewById(R.id.pieView);
            // The height set in the layout XML is a fixed size.
            int tall = pie.getLayoutParams().height;
            // With an exact height, the pie must measure to exactly that height.
            pie.measure(scroll, View.MeasureSpec.makeMeasureSpec(tall, View.MeasureSpec.EXACTLY));
            assertEquals(tall, pie.getMeasuredHeight());
            // Inside a scroll, with no size given, the pie must measure to a positive size of its
            // own rather than zero.
            pie.measure(scroll, scroll);
            assertTrue(pie.getMeasuredWidth() > 0 && pie.getMeasuredHeight() > 0);
        }
        // the flow detail's pie with padding on its left only
        pie.setPadding(40, 0, 0, 0);
        // Laying the view out at its measured size gives it a non-zero width and height for the
        // bitmap below.
        pie.layout(0, 0, pie.getMeasuredWidth(), pie.getMeasuredHeight());
        pie.draw(new Canvas(Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888)));
        // rectF holds the bounds of the ring as calculated during the draw above, so the draw must
        // come first.
        RectF ring = ReflectionHelpers.getField(pie, "rectF");
        // Width and height must agree to within half a pixel, even though the 40 px of padding is
        // on the left side only.
        assertEquals(ring.height(), ring.width(), 0.5f);
    }

    /** The texts of a category block's bill rows: note, time and amount of each. */
    static List<String> notes(View block) {
        // Each bill row gives three texts, so the number of bills is size() / 3.
        return texts(block.findViewById(R.id.llTypeItems));
    }

    @Test
    public void aCategorysBillsLoadMorePagesUntilTheLastAndATagsToo() throws Exception {
        BillJobsTest.login("13901000004");
        // Eleven tagged expense bills of 1 to 11 on the 1st of this month, timed from 12:01 to
        // 12:11, total 66.
        for (int i = 1; i <= 11; i++) {
            bill(102, String.valueOf(i), TODAY.withDayOfMonth(1) + " 12:" + pad(i), "面" + i, "出差");
        }
        // One more expense bill of 8, untagged and in another category, brings the month to 12
        // bills and 74.
        bill(101, "8", TODAY.withDayOfMonth(1) + " 08:00", "包子");
        MainActivity main = BillJobsTest.billTab();
        // 66 + 8 = 74.
        waitFor("this month's totals", () -> BillJobsTest.text(main, R.id.tvZc).equals("74.00"));
        main.findViewById(R.id.tvDetail).performClick();
        FlowDetailActivity detail = AppHarness.started(FlowDetailActivity.class);
        shows(detail.findViewById(R.id.rvAllTypes), "餐饮", "12笔", "74.00");

        // The first pass opens the category row and the second opens the tag row. Both lead to the
        // same eleven tagged bills.
        for (int list : new int[] {R.id.rvAllTypes, R.id.rvMyTags}) {
            ((RecyclerView) detail.findViewById(list)).getChildAt(0).performClick();
            TypeDetailActivity bills = AppHarness.started(TypeDetailActivity.class);
            ViewGroup blocks = bills.findViewById(R.id.llContainer);
            // The category view has two blocks, the eleven bills and the single bill of 8. The tag
            // view has only the tagged bills, so it has one block.
            waitFor("the category blocks", () -> blocks.getChildCount() == (list == R.id.rvAllTypes ? 2 : 1));
            View lunch = blocks.getChildAt(0), more = lunch.findViewById(R.id.tvTypeMore);
            // The block heading shows the count and the total of all eleven bills, not just the
            // rows loaded so far.
            assertEquals(asList("午餐", "共11笔", "66.00"), texts(lunch).subList(0, 3));
            // The first load shows 5 bills, which gives 15 texts.
            assertEquals(15, notes(lunch).size());
            // Each tap on more loads the next bills: 10 after the first tap, and 11 (33 texts)
            // after the second, when the last page comes in.
            for (int shown : new int[] {10, 11}) {
                assertEquals(View.VISIBLE, more.getVisibility());
                more.performClick();
                waitFor(shown + " bills", () -> notes(lunch).size() == shown * 3);
            }
            // Once all eleven bills are shown, the more button is hidden.
            assertEquals(View.GONE, more.getVisibility());
            // Text 30 is the note of the eleventh row. That row is the 12:01 bill, so the rows run
            // from newest to oldest.
            assertEquals("面1", notes(lunch).get(30));
        }
    }
}
