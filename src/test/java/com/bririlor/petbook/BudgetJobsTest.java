/*
 * Robolectric tests of the budget screens against the backend that AppHarness.server() starts for
 * the class. Each test signs in a fresh phone number and calls budgetBlock, which records a 40.00
 * bill for today and taps the bill tab's budget block. The tests then move between the guide, the
 * category-budget screen and the monthly report, checking the amounts each screen shows. dialog
 * and type are the shared helpers for reading dialog fragments and filling in fields.
 */
package com.bririlor.petbook;

import static com.bririlor.petbook.AppHarness.started;
import static com.bririlor.petbook.AppHarness.texts;
import static com.bririlor.petbook.AppHarness.waitFor;
import static com.bririlor.petbook.BillJobsTest.bill;
import static com.bririlor.petbook.BillJobsTest.text;
import static com.bririlor.petbook.ReportJobsTest.rowShowing;
import static com.bririlor.petbook.ReportJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bririlor.petbook.activity.MainActivity;
import com.bririlor.petbook.activity.YuSuanEndActivity;
import com.bririlor.petbook.activity.YuSuanExActivity;
import com.bririlor.petbook.activity.YuSuanGuideActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/** Job 12: the month's total budget, a category budget and the month's budget report. */
@RunWith(RobolectricTestRunner.class)
public class BudgetJobsTest {
    @BeforeClass
    public static void backend() {
        AppHarness.server();
    }

    /**
     * TODAY is fixed once, when the class loads, so every test and MONTH use the same day even if
     * a run crosses midnight.
     */
    static final LocalDate TODAY = LocalDate.now();
    /**
     * The month is not zero-padded, so March is sent as "year-3", the same form the second test
     * posts for budget_month and month.
     */
    static final String MONTH = TODAY.getYear() + "-" + TODAY.getMonthValue();

    /** The bill tab of a user with a 40.00 lunch this month, its budget block tapped. */
    static void budgetBlock(String phone) throws Exception {
        // Each call needs its own phone number, because the bill below is added to that user's
        // month and the report totals depend on it being the only bill.
        BillJobsTest.login(phone);
        bill(102, "40", TODAY + " 00:10", "面条");
        MainActivity main = BillJobsTest.billTab();
        // Waiting for 40.00 in tvZc makes sure the bill tab has loaded this month's bill before
        // the budget block is tapped.
        waitFor("this month's totals", () -> text(main, R.id.tvZc).equals("40.00"));
        // With no total budget set, this tap leads to YuSuanGuideActivity; once a total exists,
        // the second test shows that it leads to the report instead.
        main.findViewById(R.id.tvZcys).performClick();
    }

    /** The view of the dialog fragment the screen shows under the tag. */
    static View dialog(FragmentActivity screen, String tag) {
        // Idling the main looper first lets pending fragment transactions commit, so a dialog
        // shown by the last click can be found under its tag.
        ShadowLooper.idleMainLooper();
        return AppHarness.dialog(screen.getSupportFragmentManager(), tag);
    }

    static void type(FragmentActivity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void aTotalThenACategoryBudgetAreSetAndTheReportShowsBoth() throws Exception {
        budgetBlock("13902000001");
        YuSuanGuideActivity guide = started(YuSuanGuideActivity.class);
        type(guide, R.id.etYu, "3000");
        guide.findViewById(R.id.tvEnter).performClick();
        View done = dialog(guide, "SettingYsSuccessDialog");
        assertEquals("月度总预算为3000元", text(done, R.id.tvContent));
        // Confirming the success dialog closes the guide and starts the category-budget screen,
        // which is why the guide is finishing once ex exists.
        done.findViewById(R.id.tvEnter).performClick();

        YuSuanExActivity ex = started(YuSuanExActivity.class);
        assertTrue(guide.isFinishing());
        type(ex, R.id.etName, "吃饭");
        // Lets outstanding requests come back before the category picker is opened from tvSelect.
        AppHarness.settle();
        ex.findViewById(R.id.tvSelect).performClick();
        View picker = dialog(ex, "selectedTagBottomDialog");
        List<RecyclerView> grids = new ArrayList<>();
        // The grid fills in after the dialog appears, so each poll clears the list and searches
        // the picker again until the first RecyclerView lists "午餐".
        waitFor("the category grid", () -> {
            grids.clear();
            BillJobsTest.find(picker, RecyclerView.class, grids);
            return !grids.isEmpty() && texts(grids.get(0)).contains("午餐");
        });
        rowShowing(grids.get(0), "午餐").performClick();
        picker.findViewById(R.id.tvOk).performClick();
        waitFor("the picked category", () -> text(ex, R.id.tvSelect).equals("午餐"));
        type(ex, R.id.etMoney, "500");
        ex.findViewById(R.id.tvEnter).performClick();

        YuSuanEndActivity end = started(YuSuanEndActivity.class);
        // The total is the 3000 set in the guide; spent is the single 40 bill, so the surplus is
        // 3000 − 40 = 2960.00.
        waitFor("the month's totals", () -> text(end, R.id.tvBudget).equals("3000.00"));
        assertEquals(TODAY.getYear() + "年" + TODAY.getMonthValue() + "月总预算", text(end, R.id.tvMonth));
        assertEquals("40.00", text(end, R.id.tvExpense));
        assertEquals("2960.00", text(end, R.id.tvSurplus));
        // The category row counts the same 40 bill against its 500 budget, which leaves 500 − 40 =
        // 460.00.
        shows(end.findViewById(R.id.rvContent), "吃饭", "明细", "预算 500.00", "已支出 40.00", "剩余 460.00");
    }

    @Test
    public void aReportRowOpensItsBudgetFilledInAndSavingUpdatesIt() throws Exception {
        String token = AppHarness.storeLogin("13902000002").getToken();
        // Sets the total budget and one category budget through the API before any screen opens,
        // so the tap in budgetBlock goes straight to the report.
        AppHarness.post("v1/person/info", new FormBody.Builder().add("budget", "2000").add("budget_month", MONTH).build(), token);
        AppHarness.post("v2/user/budget-add", new FormBody.Builder().add("name", "出行").add("cids", "201,202")
                .add("amount", "300").add("month", MONTH).build(), token);
        budgetBlock("13902000002");
        YuSuanEndActivity end = started(YuSuanEndActivity.class);
        // No bill falls under cids 201 and 202, so spent is 0.00 and the remainder equals the 300
        // budget.
        shows(end.findViewById(R.id.rvContent), "出行", "明细", "预算 300.00", "已支出 0.00", "剩余 300.00");
        ((RecyclerView) end.findViewById(R.id.rvContent)).getChildAt(0).performClick();

        YuSuanExActivity ex = started(YuSuanExActivity.class);
        // Waiting on the amount field shows that the screen loads the saved budget before
        // displaying it, with amounts formatted to two decimals (300 gives "300.00").
        waitFor("the budget's fields", () -> text(ex, R.id.etMoney).equals("300.00"));
        assertEquals("出行", text(ex, R.id.etName));
        // The picked categories come back as their names joined with "、", in the order of the cids
        // sent.
        assertEquals("公交地铁、打车", text(ex, R.id.tvSelect));
        type(ex, R.id.etMoney, "350");
        ex.findViewById(R.id.tvEnter).performClick();
        // Saving returns to a new report screen, whose row now shows the edited amount of 350.
        YuSuanEndActivity again = started(YuSuanEndActivity.class);
        shows(again.findViewById(R.id.rvContent), "出行", "明细", "预算 350.00", "已支出 0.00", "剩余 350.00");
    }

    @Test
    public void theTotalMustBeAWholeNumberAndLeavingAsksFirst() throws Exception {
        budgetBlock("13902000003");
        YuSuanGuideActivity guide = started(YuSuanGuideActivity.class);
        // The total accepts only a whole number, so 12.5 is rejected with a toast and no success
        // dialog is shown.
        type(guide, R.id.etYu, "12.5");
        guide.findViewById(R.id.tvEnter).performClick();
        assertEquals("请输入数字哦~", ShadowToast.getTextOfLatestToast());
        AppHarness.settle();
        assertNull(guide.getSupportFragmentManager().findFragmentByTag("SettingYsSuccessDialog"));

        // Leaving the guide, whether by ivBack or by the system back button, first shows
        // TipsDialog. tvCancel keeps the user on the screen and tvEnter finishes it.
        guide.findViewById(R.id.ivBack).performClick();
        View ask = dialog(guide, "TipsDialog");
        assertEquals("继续设置", text(ask, R.id.tvCancel));
        ask.findViewById(R.id.tvCancel).performClick();
        assertFalse(guide.isFinishing());
        guide.onBackPressed();
        dialog(guide, "TipsDialog").findViewById(R.id.tvEnter).performClick();
        assertTrue(guide.isFinishing());
    }
}
