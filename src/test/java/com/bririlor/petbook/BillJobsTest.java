/*
 * Drives the bill tab, the calendar and the bill edit screen against the in-process backend, then
 * checks both what the screens show and what the server keeps. Each test first signs in its own
 * phone number through login, which also sets the static token that bill, records and account
 * send. Bills are seeded and read back by direct backend requests. The screens are worked by
 * clicks, typed text, picker wheels and synthetic swipes. Between steps, waitFor and settle let
 * the app's replies reach the main looper.
 */
package com.bririlor.petbook;

import static com.bririlor.petbook.AppHarness.assertShows;
import static com.bririlor.petbook.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bririlor.core.utils.SPUtil;
import com.bririlor.petbook.activity.BillEditActivity;
import com.bririlor.petbook.activity.CalendarActivity;
import com.bririlor.petbook.activity.MainActivity;
import com.bririlor.petbook.activity.WebViewActivity;
import com.bririlor.petbook.activity.YuSuanEndActivity;
import com.bririlor.petbook.activity.YuSuanGuideActivity;
import com.bririlor.petbook.entity.AppConfigEntity;
import com.bririlor.petbook.flows.FlowDetailActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;

/** Jobs 8 and 9: the bill tab, and adding, editing and deleting a bill by hand. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {
    /**
     * Runs once, ahead of every test, so each application Robolectric creates already has the
     * backend's address.
     */
    @BeforeClass
    public static void backend() {
        AppHarness.server();
    }

    /**
     * Holds the token of whichever test called login last; it stays in place from the previous
     * test until login replaces it.
     */
    static String token;

    /** Logs the phone's user in and waits for the app config the main screen reads. */
    static void login(String phone) throws IOException {
        token = AppHarness.storeLogin(phone).getToken();
        // storeLogin saves only the token, so this waits until the app config is in storage, where
        // the main screen and the second test read it.
        waitFor("app config", () -> SPUtil.getObject("APP_CONFIG", AppConfigEntity.class) != null);
    }

    /**
     * Seeds a manual bill straight through the backend, bypassing the screens; time is LocalDate's
     * text plus a clock time, such as today + " 12:00", and each tag repeats the tags_names[]
     * field, so giving no tags sends none.
     */
    static void bill(int category, String amount, String time, String note, String... tags) throws IOException {
        FormBody.Builder form = new FormBody.Builder().add("type", "manual").add("amount", amount)
                .add("category_id", String.valueOf(category)).add("log_time", time).add("note", note);
        for (String tag : tags) {
            form.add("tags_names[]", tag);
        }
        JsonObject reply = AppHarness.post("v2/accounting/add", form.build(), token);
        // The whole reply is the failure message, so a rejected add shows the server's answer.
        assertEquals(reply.toString(), 200, reply.get("status").getAsInt());
    }

    /** The month's records as the server keeps them, newest first. */
    static List<JsonObject> records(LocalDate month) throws IOException {
        // The month goes without zero padding: a month value of 3 is sent as the year, a dash,
        // then 3.
        JsonObject reply = AppHarness.post("v3/accounting", new FormBody.Builder()
                .add("month", month.getYear() + "-" + month.getMonthValue()).build(), token);
        List<JsonObject> out = new ArrayList<>();
        // Records arrive grouped by day; flattening keeps the server's order, which is what the
        // tests' get(0) relies on to pick the newest bill.
        for (JsonElement day : reply.getAsJsonObject("result").getAsJsonArray("list")) {
            for (JsonElement record : day.getAsJsonObject().getAsJsonArray("records")) {
                out.add(record.getAsJsonObject());
            }
        }
        return out;
    }

    /**
     * Returns only the result object of one bill, which carries amount, category, log_time, note
     * and tags for the checks after a save.
     */
    static JsonObject account(String id) throws IOException {
        return AppHarness.post("v2/accounting", new FormBody.Builder().add("id", id).build(), token)
                .getAsJsonObject("result");
    }

    static String text(Activity screen, int id) {
        // EditText ids such as etAmount work here too, since EditText extends TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Turns the picker dialog's wheels (year, month, day, hour, minute as shown) to the given values and confirms. */
    static void pick(String... values) {
        // The picker must be the latest dialog shown when this runs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // The wheels are gathered in layout order, so values[i] goes to the i-th wheel and a null
        // leaves that wheel as it is.
        find(dialog.getWindow().getDecorView(), NumberPicker.class, wheels);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                // as a user types into a wheel's number: the wheel takes it when the field loses focus
                EditText input = (EditText) ((ViewGroup) wheels.get(i)).getChildAt(0);
                input.setText(values[i]);
                input.getOnFocusChangeListener().onFocusChange(input, false);
            }
        }
        // Confirms with the dialog's tvEnter button once all wheels are set.
        dialog.findViewById(R.id.tvEnter).performClick();
    }

    /**
     * Depth-first, parents before their children, and the starting view itself is included when it
     * matches.
     */
    static <T extends View> void find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    static String pad(int value) {
        // Two digits at least: 3 gives "03" and 12 stays "12"; the month wheel is given padded
        // values.
        return String.format("%02d", value);
    }

    /** Drags the row leftwards by the given pixels, the touches going through the list that holds it. */
    static void swipeLeft(View target, View row, int by) {
        long t = SystemClock.uptimeMillis();
        // Starts 20 px in from the row's right edge, halfway down; left and top are relative to
        // the row's parent, so target has to be that parent, as the list is.
        float x = row.getLeft() + row.getWidth() - 20, y = row.getTop() + row.getHeight() / 2f;
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of by/10 each, 10 ms apart: with by = 150 the finger steps back 15 px at a
            // time.
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - by * i / 10f, y, 0));
        }
        // Lifts at the full distance, 120 ms after the press.
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - by, y, 0));
    }

    /** Taps the shown text's nearest view that takes clicks. */
    static void tap(View root, String text) {
        List<TextView> views = new ArrayList<>();
        find(root, TextView.class, views);
        for (TextView view : views) {
            // Only an exact, shown text counts; hidden copies, for example in closed sheets, are
            // skipped.
            if (view.isShown() && text.equals(view.getText().toString())) {
                View target = view;
                // Climbs to the first ancestor with a click listener, since a label is often not
                // the view that takes the tap.
                while (!target.hasOnClickListeners()) {
                    target = (View) target.getParent();
                }
                target.performClick();
                return;
            }
        }
        throw new AssertionError("no '" + text + "' in " + AppHarness.texts(root));
    }

    static View latestDialog() {
        // The decor view of the newest dialog, the root that tap, find and findViewById search.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the category line until its sheet opens: it stays closed until the categories have loaded. */
    static void openTags(Activity screen) {
        waitFor("the tags sheet", () -> {
            Dialog open = ShadowDialog.getLatestDialog();
            // rbRight marks the tags sheet itself; any other open dialog fails the check and
            // brings another tap.
            if (open != null && open.isShowing() && open.findViewById(R.id.rbRight) != null) return true;
            screen.findViewById(R.id.tvShowTags).performClick();
            return false;
        });
        // Lets the sheet's category lists arrive before a test taps into them.
        AppHarness.settle();
    }

    static MainActivity billTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the month's first load time to return before the caller looks at the screen.
        AppHarness.settle();
        return main;
    }

    static View row(RecyclerView list, String shows) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only children holding flItem are bill rows, which skips the day headers; only rows
            // the list has laid out are searched.
            if (row.findViewById(R.id.flItem) != null && AppHarness.texts(row).toString().contains(shows)) {
                return row;
            }
        }
        throw new AssertionError("no row showing " + shows + " in " + AppHarness.texts(list));
    }

    @Test
    public void theBillTabListsTheMonthMovesToAnotherAndDeletesASwipedRow() throws Exception {
        login("13990000001");
        // last is the first day of the previous month.
        LocalDate today = LocalDate.now(), last = today.minusMonths(1).withDayOfMonth(1);
        // Category 102 is spending and 1001 income: the totals below read 12.50 spent and 300.00
        // earned, each with two decimals.
        bill(102, "12.5", today + " 12:00", "面条");
        bill(1001, "300", today + " 09:00", "");
        bill(302, "80", last + " 10:00", "外套");
        MainActivity main = billTab();
        waitFor("this month's totals", () -> text(main, R.id.tvZc).equals("12.50"));
        assertEquals("300.00", text(main, R.id.tvSr));
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", text(main, R.id.tvDate));
        RecyclerView list = main.findViewById(R.id.rvContent);
        // The day header has no zero padding.
        assertShows(list, today.getMonthValue() + "月" + today.getDayOfMonth() + "日");
        assertShows(list, "午餐 面条");
        assertShows(list, "-12.50");
        assertShows(list, "+300.00");

        // tap a row: its edit screen
        row(list, "面条").findViewById(R.id.flItem).performClick();
        Intent edit = AppHarness.nextStarted();
        assertEquals(BillEditActivity.class.getName(), edit.getComponent().getClassName());
        // Of the two bills today, at 12:00 and 09:00, newest first puts the 12:00 noodle bill at
        // get(0), the row that was tapped.
        assertEquals(records(today).get(0).get("id").getAsInt(), edit.getIntExtra(BillEditActivity.TAG_BILL_ID, 0));

        // the month picker: last month
        main.findViewById(R.id.tvDate).performClick();
        // The month picker shows two wheels, the year and the padded month.
        pick(String.valueOf(last.getYear()), pad(last.getMonthValue()));
        waitFor("last month's totals", () -> text(main, R.id.tvZc).equals("80.00"));
        assertEquals(last.getYear() + "年" + last.getMonthValue() + "月", text(main, R.id.tvDate));
        assertShows(list, "衣服 外套");

        // swipe the row open and tap its delete button
        View row = row(list, "外套");
        swipeLeft(list, row, 150);
        // The drag is 150 px, yet the row opens by exactly the delete button's width.
        assertEquals(row.findViewById(R.id.flDel).getWidth(), row.getScrollX());
        row.findViewById(R.id.flDel).performClick();
        // Moves the main looper's clock on, so work the delete posts with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        waitFor("the reload after the delete", () -> text(main, R.id.tvZc).equals("0.00"));
        assertTrue(records(last).isEmpty());
        // With the only bill gone, the list area shows the empty-month text.
        assertShows(main.findViewById(R.id.flMain), main.getString(R.string.bill_empty));
    }

    @Test
    public void theBillTabsEntriesOpenTheirScreensAndTheBudgetBlockFollowsTheBudget() throws Exception {
        login("13990000002");
        LocalDate today = LocalDate.now();
        String month = today.getYear() + "-" + today.getMonthValue();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor("the empty month", () -> AppHarness.texts(main.findViewById(R.id.flMain)).contains(main.getString(R.string.bill_empty)));
        // With no budget set, the budget field shows only its hint.
        assertEquals("请设置", ((TextView) main.findViewById(R.id.tvZcys)).getHint().toString());

        main.findViewById(R.id.tvDetail).performClick();
        // The detail entry passes the shown month in the same unpadded form the backend is sent.
        assertEquals(month, AppHarness.nextStarted().getStringExtra(FlowDetailActivity.TAG_DATE));
        main.findViewById(R.id.tvCanlendar).performClick();
        assertEquals(CalendarActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        main.findViewById(R.id.tvZcys).performClick();
        Intent guide = AppHarness.nextStarted();
        assertEquals(YuSuanGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(month, guide.getStringExtra("MONTH"));
        main.findViewById(R.id.ivFloat).performClick();
        Intent page = AppHarness.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The floating icon opens the activity link from the stored app config.
        assertEquals(SPUtil.getObject("APP_CONFIG", AppConfigEntity.class).getActivityUrl(), page.getStringExtra(WebViewActivity.Companion.getURL()));

        // a budget of 10 and 12 spent: 20% over; the block now opens the budget's page
        AppHarness.post("v1/person/info", new FormBody.Builder().add("budget", "10").add("budget_month", month).build(), token);
        bill(101, "12", today + " 08:00", "包子");
        // The new budget and bill show only after a pause and resume, which makes the screen load
        // again.
        controller.pause().resume();
        waitFor("the budget block", () -> text(main, R.id.tvZcys).equals("20%"));
        // Spending over budget labels the percentage 超出.
        assertEquals("超出", text(main, R.id.tvZcT));
        assertFalse(AppHarness.texts(main.findViewById(R.id.flMain)).contains(main.getString(R.string.bill_empty)));
        main.findViewById(R.id.tvZcys).performClick();
        assertEquals(YuSuanEndActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aBillAddedByHandFromTheCalendarIsSavedWithItsCategoryDateNoteAndTags() throws Exception {
        login("13990000003");
        LocalDate today = LocalDate.now();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        AppHarness.settle();
        // The calendar's add button opens the edit screen with no bill id, titled 新增.
        calendar.findViewById(R.id.ivAdd).performClick();
        BillEditActivity add = AppHarness.started(BillEditActivity.class);
        AppHarness.settle();
        assertEquals("新增", text(add, R.id.tvTitle));
        assertTrue(text(add, R.id.tvDate).startsWith(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth() + " "));

        ((TextView) add.findViewById(R.id.etAmount)).setText("23.5");
        add.findViewById(R.id.tvConfirm).performClick();
        // An amount alone is refused: the category is still missing, so a toast asks for it and
        // nothing is saved.
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());

        openTags(add);
        tap(latestDialog(), "午餐");
        AppHarness.settle();
        // The category line shows the side, the group and the chosen category, joined by dashes.
        assertEquals("支出-餐饮-午餐", text(add, R.id.tvShowTags));
        ((TextView) add.findViewById(R.id.etRemark)).setText("牛肉面");
        add.findViewById(R.id.tvDate).performClick();
        // Five wheels: the nulls keep today's date and only the hour and minute are set, to 12 and
        // 30.
        pick(null, null, null, "12", "30");
        assertEquals(today + " 12:30", text(add, R.id.tvDate));
        add.findViewById(R.id.llAddTags).performClick();
        waitFor("the tags dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvFinish) != null);
        List<EditText> inputs = new ArrayList<>();
        find(latestDialog(), EditText.class, inputs);
        // The last input in the dialog is the one for a new tag, and the done action adds what was
        // typed.
        inputs.get(inputs.size() - 1).setText("加班");
        inputs.get(inputs.size() - 1).onEditorAction(EditorInfo.IME_ACTION_DONE);
        latestDialog().findViewById(R.id.tvFinish).performClick();
        AppHarness.settle();
        assertShows(add.findViewById(R.id.llTags), "加班");

        add.findViewById(R.id.tvConfirm).performClick();
        // The screen closes only after the save succeeds.
        waitFor("the add", add::isFinishing);
        JsonObject saved = account(records(today).get(0).get("id").getAsString());
        assertEquals("23.50", saved.get("amount").getAsString());
        assertEquals("午餐", saved.getAsJsonObject("category").get("name").getAsString());
        assertEquals(today + " 12:30", saved.get("log_time").getAsString());
        assertEquals("牛肉面", saved.get("note").getAsString());
        assertEquals("加班", saved.getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void confirmingAnEditBeforeTheBillHasLoadedAsksForTheCategory() throws Exception {
        login("13990000005");
        bill(101, "12", LocalDate.now() + " 08:00", "包子");
        int id = records(LocalDate.now()).get(0).get("id").getAsInt();
        // While the server object is locked here, the edit screen's request for the bill stays
        // unanswered, so confirm is tapped with no category loaded.
        synchronized (AppHarness.server()) { // the bill's detail is still on its way
            BillEditActivity edit = Robolectric.buildActivity(BillEditActivity.class,
                    BillEditActivity.Companion.makeIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
            edit.findViewById(R.id.tvConfirm).performClick();
            // The screen stays open instead of saving.
            assertFalse(edit.isFinishing());
        }
        // The toast is checked after the lock is released.
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBillIsEditedAndThenDeletedFromItsRow() throws Exception {
        login("13990000004");
        LocalDate today = LocalDate.now();
        // Category 101 lists as 早餐, and 早饭 is a tag, so the row and the edit screen are checked
        // for both.
        bill(101, "12", today + " 08:00", "包子", "早饭");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rvContent);
        waitFor("the row", () -> AppHarness.texts(list).contains("早餐 包子"));
        // the main screen offers the newer version once; its prompt comes in before the bill is opened
        waitFor("the update prompt", () -> controller.get().getSupportFragmentManager().findFragmentByTag("updatedAppDialog") != null);
        row(list, "包子").findViewById(R.id.flItem).performClick();
        BillEditActivity edit = AppHarness.started(BillEditActivity.class);
        waitFor("the bill", () -> text(edit, R.id.etAmount).equals("12.00"));
        assertEquals("编辑", text(edit, R.id.tvTitle));
        assertEquals("支出-餐饮-早餐", text(edit, R.id.tvShowTags));
        assertEquals(today + " 08:00", text(edit, R.id.tvDate));
        assertEquals("包子", text(edit, R.id.etRemark));
        assertShows(edit.findViewById(R.id.llTags), "早饭");

        ((TextView) edit.findViewById(R.id.etAmount)).setText("15");
        ((TextView) edit.findViewById(R.id.etRemark)).setText("豆浆");
        openTags(edit);
        // rbRight switches the sheet to the income categories before 工资 is tapped.
        latestDialog().findViewById(R.id.rbRight).performClick();
        AppHarness.settle();
        tap(latestDialog(), "工资");
        AppHarness.settle();
        assertEquals("收入-工作收入-工资", text(edit, R.id.tvShowTags));
        edit.findViewById(R.id.tvConfirm).performClick();
        waitFor("the save", edit::isFinishing);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        String id = records(today).get(0).get("id").getAsString();
        assertEquals("15.00", account(id).get("amount").getAsString());
        assertEquals("豆浆", account(id).get("note").getAsString());
        assertEquals("工资", account(id).getAsJsonObject("category").get("name").getAsString());
        // The category moved to income, yet the tag added with the bill is still kept after the
        // edit.
        assertEquals("早饭", account(id).getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());

        // The list picks up the edit only on the reload that resume starts.
        controller.pause().resume();
        waitFor("the edited row", () -> AppHarness.texts(list).contains("工资 豆浆"));
        row(list, "豆浆").findViewById(R.id.flItem).performClick();
        BillEditActivity again = AppHarness.started(BillEditActivity.class);
        waitFor("the bill", () -> text(again, R.id.etAmount).equals("15.00"));
        again.findViewById(R.id.tvDelete).performClick();
        waitFor("the delete", again::isFinishing);
        assertEquals("账单删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting from the edit screen removes the bill on the server too, leaving the month
        // empty.
        assertTrue(records(today).isEmpty());
    }
}
