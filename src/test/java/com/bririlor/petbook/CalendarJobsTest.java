/*
 * Robolectric tests of the calendar screen. Bills are posted for today and for one other day of
 * the same month. The month grid is read by intercepting its drawing and tapped at computed cell
 * positions, with marked and tapDay both treating the grid as 7 Sunday-first columns by 6 rows.
 * The tests check the day totals, the day's bill list, the intents for editing and adding a bill,
 * moving to the previous month and back, and a day tapped while a newly chosen month's bills are
 * still loading.
 */
package com.bririlor.petbook;

import static com.bririlor.petbook.AppHarness.assertShows;
import static com.bririlor.petbook.AppHarness.waitFor;
import static com.bririlor.petbook.BillJobsTest.bill;
import static com.bririlor.petbook.BillJobsTest.pad;
import static com.bririlor.petbook.BillJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bririlor.petbook.activity.BillEditActivity;
import com.bririlor.petbook.activity.CalendarActivity;
import com.bririlor.petbook.activity.MainActivity;
import com.haibin.calendarview.CalendarView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 10: the calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    @BeforeClass
    public static void backend() {
        AppHarness.server();
    }

    /** The day numbers drawn with the small mark under them. */
    static List<String> marked(View month) {
        List<String> days = new ArrayList<>();
        // A circle counts as the mark only if its radius is under 5 dp. This size threshold keeps
        // larger circles, such as the selection background, from counting as marks.
        float dot = 5 * month.getResources().getDisplayMetrics().density;
        // The flag is held in a one-element array so the anonymous Canvas subclass can change it.
        // It links each circle to the text drawn right after it.
        boolean[] mark = {false};
        month.draw(new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // Replaces the flag instead of setting it, so only the latest circle before a text
                // decides whether that text is marked.
                mark[0] = radius < dot;
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (mark[0]) {
                    // A text is recorded only when a small circle was the last draw before it. The
                    // flag is then cleared, so the next day number starts unmarked.
                    days.add(text);
                }
                mark[0] = false;
            }
        });
        return days;
    }

    /** Taps the day's cell in the month grid (weeks start on Sunday, six rows). */
    static void tapDay(View month, LocalDate day) {
        // Converts the day to a zero-based cell index. ISO weekday values run from Monday 1 to
        // Sunday 7, so % 7 turns a Sunday 1st into column 0. Example: a month whose 1st is a
        // Wednesday (3), with day 10, gives cell 3 + 10 − 1 = 12.
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        // Aims at the centre of the cell. Cell 12 lies in column 12 % 7 = 5 and row 12 / 7 = 1, so
        // x = 5.5 × width / 7 and y = 1.5 × height / 6.
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7, y = (cell / 7 + 0.5f) * month.getHeight() / 6;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart, reach the grid as a tap.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theCalendarMarksBillDaysListsATappedDayAndMovesBetweenMonths() throws Exception {
        BillJobsTest.login("13990000010");
        // other is the 1st of the month, or the 2nd when today is the 1st. Either way it falls in
        // the same month as today but on a different day.
        LocalDate today = LocalDate.now(), other = today.getDayOfMonth() == 1 ? today.plusDays(1) : today.withDayOfMonth(1);
        LocalDate last = today.minusMonths(1);
        bill(102, "20", today + " 12:00", "盖饭");
        bill(1101, "66", other + " 10:00", "压岁钱");
        MainActivity main = BillJobsTest.billTab();
        main.findViewById(R.id.tvCanlendar).performClick();
        CalendarActivity calendar = AppHarness.started(CalendarActivity.class);
        View content = calendar.findViewById(R.id.llContent);
        // The calendar opens on today, so its expense total is the 20 bill alone.
        waitFor("today's bills", () -> text(calendar, R.id.tvZc).equals("20.00"));
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", text(calendar, R.id.tvTitle));
        assertShows(content, "午餐 盖饭");
        // The CalendarView's second child is treated as the month grid by both marked and tapDay.
        View month = ((CalendarView) calendar.findViewById(R.id.calendarView)).getChildAt(1);
        // today is selected, which draws no mark; the other day with a bill is marked
        assertEquals(Collections.singletonList(String.valueOf(other.getDayOfMonth())), marked(month));

        tapDay(month, other);
        // Tapping the other day switches the totals and the list to that day's single 66 bill.
        assertEquals("66.00", text(calendar, R.id.tvSr));
        assertShows(content, "红包 压岁钱");
        content.findViewById(R.id.flItem).performClick();
        Intent edit = AppHarness.nextStarted();
        assertEquals(BillEditActivity.TAG_BILL_EDIT, edit.getStringExtra(BillEditActivity.TAG_FLAG));
        // The bill id in the edit intent must match the server's id for the "压岁钱" record on that
        // day, fetched through BillJobsTest.records.
        assertEquals(BillJobsTest.records(other).stream()
                .filter(r -> r.get("note").getAsString().equals("压岁钱")).findFirst().get().get("id").getAsInt(),
                edit.getIntExtra(BillEditActivity.TAG_BILL_ID, 0));
        calendar.findViewById(R.id.ivAdd).performClick();
        // Adding a bill from the calendar passes the selected day unpadded as year-month-day, so
        // the 5th of March gives "year-3-5".
        assertEquals(other.getYear() + "-" + other.getMonthValue() + "-" + other.getDayOfMonth(),
                AppHarness.nextStarted().getStringExtra(BillEditActivity.TAG_BILL_DATE));

        calendar.findViewById(R.id.tvTitle).performClick();
        // The year-month picker is given the year as text and the month through pad.
        BillJobsTest.pick(String.valueOf(last.getYear()), pad(last.getMonthValue()));
        assertEquals(last.getYear() + "年" + last.getMonthValue() + "月", text(calendar, R.id.tvTitle));
        // After the month changes, the selection moves to that month's 1st. tvDate is polled
        // because the day's data arrives asynchronously.
        waitFor("an empty day", () -> text(calendar, R.id.tvDate).startsWith(last.getMonthValue() + "月1日"));
        // The empty-state text is looked for in llContent's parent rather than in llContent
        // itself.
        assertShows((View) content.getParent(), calendar.getString(R.string.bill_empty));
        assertEquals("0.00", text(calendar, R.id.tvZc));

        calendar.findViewById(R.id.tvToday).performClick();
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", text(calendar, R.id.tvTitle));
        waitFor("today's bills again", () -> AppHarness.texts(content).contains("午餐 盖饭"));
        // Returning to today has to remove the empty-state text left from the previous month.
        assertFalse(AppHarness.texts((View) content.getParent()).contains(calendar.getString(R.string.bill_empty)));
    }

    @Test
    public void aDayTappedBeforeItsMonthHasLoadedShowsNoneOfTheOldMonthsBills() throws Exception {
        BillJobsTest.login("13990000011");
        LocalDate today = LocalDate.now(), other = today.getDayOfMonth() == 1 ? today.plusDays(1) : today.withDayOfMonth(1);
        // last is in the previous month, on the same day of the month as other. A tap there would
        // show "红包 压岁钱" if the grid still held this month's bills.
        LocalDate last = today.minusMonths(1).withDayOfMonth(other.getDayOfMonth());
        bill(1101, "66", other + " 10:00", "压岁钱");
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        View month = ((CalendarView) calendar.findViewById(R.id.calendarView)).getChildAt(1);
        // The mark proves this month's bills have loaded before the month is switched.
        waitFor("the bill's mark", () -> marked(month).contains(String.valueOf(other.getDayOfMonth())));
        synchronized (AppHarness.server()) { // last month's bills are still on their way
            calendar.findViewById(R.id.tvTitle).performClick();
            BillJobsTest.pick(String.valueOf(last.getYear()), pad(last.getMonthValue()));
            tapDay(month, last);
            // This check runs before the previous month's reply can arrive, so the list must
            // already have dropped the old month's bills.
            assertFalse(AppHarness.texts(calendar.findViewById(R.id.llContent)).contains("红包 压岁钱"));
        }
    }
}
