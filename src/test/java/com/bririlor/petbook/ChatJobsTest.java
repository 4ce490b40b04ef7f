/*
 * Robolectric tests of bookkeeping by chat. Each test signs in a fresh phone number, optionally
 * buys pet 1, opens the chat from the main screen and types messages. It then checks the chat
 * entries, dialogs, toasts and started intents that result, and verifies the backend through
 * authorized GET calls. login sets the token field that get and recordByChat send, so it must run
 * first in every test. run drives the clock: it lets requests finish and then advances the main
 * looper, which is how the replies, replayed one a second, get delivered. row and shown turn chat
 * entries and dialog tags into views that can be tapped.
 */
package com.bririlor.petbook;

import static com.bririlor.petbook.AppHarness.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bririlor.core.utils.SPUtil;
import com.bririlor.petbook.activity.AddBillDetailActivity;
import com.bririlor.petbook.activity.BillEditActivity;
import com.bririlor.petbook.activity.ChoosePetActivity;
import com.bririlor.petbook.activity.MainActivity;
import com.bririlor.petbook.activity.MyInfoActivity;
import com.bririlor.petbook.activity.WelcomeActivity;
import com.bririlor.petbook.activity.YuSuanExActivity;
import com.bririlor.petbook.chat.activity.ChatActivity;
import com.bririlor.petbook.chat.adapter.BaseChatHolder;
import com.bririlor.petbook.chat.adapter.ChatAdapter;
import com.bririlor.petbook.chat.bean.ChatEntity;
import com.bririlor.petbook.chat.dialog.bean.AssortEntity;
import com.bririlor.petbook.entity.AppConfigEntity;
import com.bririlor.petbook.entity.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Job 7: bookkeeping by chat, from the main screen's chat button. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    @BeforeClass
    public static void backend() {
        AppHarness.server();
    }

    /**
     * The bearer token of the user signed in by login. It is overwritten by each test, since JUnit
     * creates a new instance per test method.
     */
    private String token;

    /** Signs the phone's user in, with the free pet 1 as default pet when asked. */
    private void login(String phone, boolean pet) throws IOException {
        token = AppHarness.storeLogin(phone).getToken();
        if (pet) {
            // Buys pet 1 for the user, who starts with none. The first-visit test passes false so
            // that the user still has no pet.
            AppHarness.post("v1/pets/purchase", new FormBody.Builder().add("id", "1").build(), token);
        }
    }

    /** The main screen, then its chat button. */
    private ChatActivity openChat() {
        // MainActivity is only built once the app config is stored. Then the chat button is tapped
        // only after the stored user exists, since both are written asynchronously.
        AppHarness.waitFor("app config", () -> SPUtil.getObject("APP_CONFIG", AppConfigEntity.class) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.waitFor("the stored user", () -> SPUtil.getObject("KEY_USER", User.class) != null);
        main.findViewById(R.id.llChat).performClick();
        ChatActivity chat = AppHarness.started(ChatActivity.class);
        // A short run lets the chat's first history request come back before the test reads the
        // list.
        run(100);
        return chat;
    }

    /** Lets the requests in flight come back, then runs the main looper's next ms (replies are replayed one a second). */
    private static void run(long ms) {
        AppHarness.settle();
        // Requests are settled first, so the replies they trigger are already queued when the
        // looper clock advances by ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void say(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.etMsg)).setText(text);
        chat.findViewById(R.id.tvBtnSend).performClick();
    }

    /** The newest row of the given entry type, laid out. */
    private static View row(ChatActivity chat, String type) {
        List<ChatEntity> items = chat.getChatList();
        // Walks backward from the newest entry. If no entry has the type, the index drops to −1
        // and items.get throws, so the test fails there.
        int pos = items.size() - 1;
        while (!type.equals(items.get(pos).getType())) {
            pos--;
        }
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // The RecyclerView creates holders only for visible rows. Scrolling and idling 100 ms lays
        // the row out, so the holder lookup returns it.
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static View shown(ChatActivity chat, String tag) {
        DialogFragment dialog = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag as its message when no dialog fragment is registered under that tag.
        assertNotNull(tag, dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    private JsonObject get(String path) throws IOException {
        Request request = new Request.Builder().url(AppHarness.server().baseUrl() + path)
                .header("Authorization", "Bearer " + token).build();
        // try-with-resources closes the response after the body has been read. The body is parsed
        // as JSON from the backend's response envelope.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new com.google.gson.Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    private void recordByChat(String text) throws IOException {
        // Posts the message the way the chat sends it, with type auto and v 2, so history exists
        // before the chat screen opens.
        AppHarness.post("v2/accounting/add", new FormBody.Builder().add("type", "auto").add("v", "2")
                .add("data", text).build(), token);
    }

    @Test
    public void theChatShowsItsHistoryAndShortcutsAndLoadsOlderMessagesOnPull() throws Exception {
        login("13980000001", true);
        for (int i = 1; i <= 5; i++) {
            recordByChat("面包 " + i);   // 12 entries: the first also brings a medal text and sticker
        }
        ChatActivity chat = openChat();
        // Twelve history entries exist, but the chat's first load shows only the newest 10. The
        // newest accounting card belongs to "面包 5".
        assertEquals(10, chat.getChatList().size());
        assertShows(row(chat, "accounting"), "金额：5.00");

        RecyclerView shortcuts = chat.findViewById(R.id.rvShortcut);
        assertEquals(View.VISIBLE, shortcuts.getVisibility());
        TextView first = (TextView) shortcuts.getChildAt(0);
        assertEquals("面包", first.getText().toString());
        // Tapping a shortcut only copies its text into the input box. Nothing is sent.
        first.performClick();
        assertEquals("面包", ((EditText) chat.findViewById(R.id.etMsg)).getText().toString());

        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // The pull-to-refresh can only start while the list is at its top, so the test scrolls to
        // position 0 and lets the layout settle.
        list.scrollToPosition(0);
        run(100);
        View refresh = chat.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // A downward drag from y 50 to y 900 followed by a release triggers the refresh. The
        // intermediate move at 150 lets the layout notice the drag begin.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 150, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 900, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 900, 0));
        // The pull adds the 2 older entries, bringing the total to 12, with the oldest first.
        AppHarness.waitFor("older messages", () -> chat.getChatList().size() == 12);
        assertEquals("面包 1", chat.getChatList().get(0).getUser_message().getContent());
    }

    @Test
    public void aMessageWithAKnownItemShowsTheBubblesThenTheBillCard() throws Exception {
        login("13980000002", true);
        ChatActivity chat = openChat();
        say(chat, "面包 12");
        List<ChatEntity> items = chat.getChatList();
        assertEquals("面包 12", items.get(items.size() - 2).getUser_message().getContent());
        // Right after sending, the list ends with the user's message followed by a loading entry,
        // which the adapter draws with the loading view type.
        assertEquals("loading", items.get(items.size() - 1).getType());

        RecyclerView list = chat.findViewById(R.id.recyclerView);
        assertEquals(ChatAdapter.TAG_FROM_LOADING, list.getAdapter().getItemViewType(items.size() - 1));

        // 3000 ms covers several replayed replies at one a second. By then the loading entry has
        // been replaced, and no ivLoading view remains in the list.
        run(3000);
        View card = row(chat, "accounting");
        assertShows(card, "金额：12.00");
        assertShows(card, "分类：餐饮-早餐");
        for (ChatEntity item : items) {
            assertFalse("loading".equals(item.getType()));
        }
        assertNull(list.findViewById(R.id.ivLoading));
    }

    @Test
    public void unknownItemsAreAskedOneByOneThenRecordedAndTheirCategoryCardsOpen() throws Exception {
        login("13980000003", true);
        ChatActivity chat = openChat();
        say(chat, "猫砂 30 鱼缸 50");
        run(100);
        // Each unknown item is asked about in turn in a dialog under the same tag. After the first
        // answer, the tag is looked up again and shows the second item.
        View ask = shown(chat, "dialogTag0");
        assertShows(ask, "猫砂这笔记账是?");
        ask.findViewById(R.id.tvExpense).performClick();
        run(100);
        ask = shown(chat, "dialogTag0");
        assertShows(ask, "鱼缸这笔记账是?");
        ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("dialogTag0")).getDialog().cancel();
        run(5000);

        assertShows(row(chat, "accounting"), "分类：其他支出-其他");
        assertShows(row(chat, "accounting"), "备注：猫砂");
        // The matched-category card opens AddBillDetailActivity. Building that screen from the
        // started intent shows the recorded item.
        row(chat, "matched_category").findViewById(R.id.tvDetail).performClick();
        Intent detail = AppHarness.nextStarted();
        assertEquals(AddBillDetailActivity.class.getName(), detail.getComponent().getClassName());
        AddBillDetailActivity page = Robolectric.buildActivity(AddBillDetailActivity.class, detail).setup().get();
        run(100);
        assertShows(page.getWindow().getDecorView(), "猫砂");

        View note = row(chat, "unmatched_category");
        assertShows(note, "有1笔没有选分类");
        note.findViewById(R.id.tvDetail).performClick();
        run(100);
        // The unmatched-category note opens its list as a dialog fragment rather than a new
        // screen.
        assertNotNull(chat.getSupportFragmentManager().findFragmentByTag("viewNoteDialogFragment"));
    }

    @Test
    public void severalBillsInOneMessageGiveTheDayMedalsAndAMultiBillCard() throws Exception {
        login("13980000004", true);
        ChatActivity chat = openChat();
        say(chat, "面包 1 咖啡 2 午饭 3 晚饭 4");
        // Four bills in one message give four of the five daily medal steps, hence the "(4/5)" in
        // the toast. The first bill ever also opens the coin dialog.
        run(5000);
        // The first five bills of a day give the daily medal, shown as the toast; "初次记账" opens the coin dialog.
        assertEquals("+5金币(4/5)", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertShows(shown(chat, "coinDialog"), "奖励金币10 个");

        row(chat, "multiple_accounting").findViewById(R.id.tvMutiEdit).performClick();
        AddBillDetailActivity page = AppHarness.started(AddBillDetailActivity.class);
        run(100);
        // The multi-bill card's edit button opens the detail page, which lists each bill's
        // category, including the dinner one.
        assertShows(page.getWindow().getDecorView(), "餐饮-晚餐");
    }

    @Test
    public void aBillCardTakesNewAndKnownTagsAndOpensTheEditor() throws Exception {
        login("13980000005", true);
        // The known tag is created before the chat opens, so it is the first chip in the dialog's
        // bottom list.
        AppHarness.post("v1/tags/add", new FormBody.Builder().add("name[]", "早饭").build(), token);
        ChatActivity chat = openChat();
        say(chat, "面包 12");
        run(3000);
        row(chat, "accounting").findViewById(R.id.tvAddTag).performClick();
        run(100);
        View dialog = shown(chat, "addTagBottomDialog");
        ViewGroup known = dialog.findViewById(R.id.bottomFlowlayout);
        known.getChildAt(0).performClick();
        ViewGroup top = dialog.findViewById(R.id.topFlowlayout);
        EditText input = null;
        // The text box is the EditText among the top row's children. If several were present, the
        // last one found would be used.
        for (int i = 0; i < top.getChildCount(); i++) {
            if (top.getChildAt(i) instanceof EditText) {
                input = (EditText) top.getChildAt(i);
            }
        }
        input.setText("周末");
        // The IME done action adds the typed text as a new tag before the dialog is finished.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog.findViewById(R.id.tvFinish).performClick();
        run(500);

        // Keeps the id of the last entry in the list that has a bill, which is the card the tags
        // were added to.
        int id = -1;
        for (ChatEntity item : chat.getChatList()) {
            if (item.getAccounting() != null) {
                id = item.getAccounting().getId();
            }
        }
        String tags = get("v2/accounting?id=" + id).getAsJsonObject("result").get("tags").toString();
        // The server's copy of the bill must hold both the new tag and the known one. The tags
        // JSON is used as the failure message.
        assertTrue(tags, tags.contains("周末") && tags.contains("早饭"));
        View card = row(chat, "accounting");
        assertShows(card, "周末");
        assertShows(card, "早饭");

        card.findViewById(R.id.tvEdit).performClick();
        Intent edit = AppHarness.nextStarted();
        assertEquals(BillEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("bill_id", -1));
    }

    @Test
    public void theEditorsCategorySheetShowsOneListAfterTurningTheScreen() throws Exception {
        login("13922220002", true);
        ChatActivity chat = openChat();
        say(chat, "面包 12");
        run(3000);
        row(chat, "accounting").findViewById(R.id.tvEdit).performClick();
        // The editor is built from the intent that the card's edit button started.
        ActivityController<BillEditActivity> edit = Robolectric.buildActivity(BillEditActivity.class, AppHarness.nextStarted()).setup();
        run(100);
        BillJobsTest.openTags(edit.get());
        // Recreating the activity simulates turning the screen. The restored sheet must show just
        // one of its child fragments, not one per creation.
        edit.recreate();
        run(100);
        int shown = 0;
        for (Fragment tab : edit.get().getSupportFragmentManager().findFragmentByTag("tagsBottomDialog").getChildFragmentManager().getFragments()) {
            if (!tab.isHidden()) shown++;
        }
        assertEquals(1, shown);
    }

    @Test
    public void aBudgetCategoryGroupWithoutItemsStillOpensThePicker() throws Exception {
        // The user gets no pet, and the screen's item list is replaced by a group whose childs
        // array is empty. Tapping tvSelect must still open the picker.
        login("13922220003", false);
        YuSuanExActivity budget = Robolectric.buildActivity(YuSuanExActivity.class).setup().get();
        run(100);
        budget.setItems(new Gson().fromJson("[{\"name\":\"宠物\",\"childs\":[]}]", new TypeToken<List<AssortEntity>>() {}.getType()));
        budget.findViewById(R.id.tvSelect).performClick();
        run(100);
        assertNotNull(budget.getSupportFragmentManager().findFragmentByTag("selectedTagBottomDialog"));
    }

    @Test
    public void aLongPressOnABillCardReportsItAsWrong() throws Exception {
        login("13980000006", true);
        ChatActivity chat = openChat();
        say(chat, "面包 12");
        run(3000);
        row(chat, "accounting").performLongClick();
        // The long press shows a PopupWindow, which is read back through the Robolectric shadow of
        // the application.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tvError).performClick();
        run(100);
        // Confirming the report dialog sends the feedback, and the toast confirms success.
        shown(chat, "taggingDialog").findViewById(R.id.tvOk).performClick();
        run(100);
        assertEquals("记账反馈成功！！！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNewChatAsksToNameThePetAndThenTheUser() throws Exception {
        login("13980000007", true);
        ChatActivity chat = openChat();
        assertShows(chat.findViewById(R.id.recyclerView), "点击给我取个名字");
        // In a new chat, the newest text row is the prompt to name the pet. Its button opens the
        // pet-naming dialog.
        row(chat, "text").findViewById(R.id.tvUserSend).performClick();
        run(100);
        View dialog = shown(chat, "NamePetDialogFragment");
        ((EditText) dialog.findViewById(R.id.tvDialogEdit)).setText("旺财");
        dialog.findViewById(R.id.tvDialogBtnOk).performClick();
        run(2000);
        assertEquals("旺财", ((TextView) chat.findViewById(R.id.tvPetName)).getText().toString());
        // The pet's new name must appear both in the chat header and in the server's owned-pets
        // list.
        assertTrue(get("v1/pets/owned").toString().contains("旺财"));

        // After the pet is named, the newest text row asks for the user's name. That name is saved
        // as master_name and greeted in the chat.
        row(chat, "text").findViewById(R.id.tvUserSend).performClick();
        run(100);
        dialog = shown(chat, "NameDialogFragment");
        ((EditText) dialog.findViewById(R.id.tvDialogEdit)).setText("小明");
        dialog.findViewById(R.id.tvDialogBtnOk).performClick();
        run(2000);
        assertEquals("小明", get("v1/person/info").getAsJsonObject("result").getAsJsonObject("user").get("master_name").getAsString());
        assertShows(chat.findViewById(R.id.recyclerView), "小明,你好呀");
        // Named now: the prompt opens the profile.
        List<ChatEntity> items = chat.getChatList();
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // Once both names are set, the earlier prompt row, three from the end, now opens the
        // profile screen instead of a naming dialog.
        list.scrollToPosition(items.size() - 3);
        run(100);
        list.findViewHolderForAdapterPosition(items.size() - 3).itemView.findViewById(R.id.tvUserSend).performClick();
        assertEquals(MyInfoActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPromptRowReusedForASentMessageNoLongerOpensTheNaming() throws Exception {
        login("13922220001", true);
        ChatActivity chat = openChat();
        say(chat, "面包 12");
        run(100);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        list.scrollToPosition(1);
        run(100);
        BaseChatHolder prompt = (BaseChatHolder) list.findViewHolderForAdapterPosition(1);
        // Rebinding the prompt's holder to the sent message at position 2 simulates recycling. The
        // click that follows must act on the new binding, not the old prompt.
        chat.getChatAdapter().bindViewHolder(prompt, 2); // the prompt's holder recycled for "面包 12"
        prompt.itemView.findViewById(R.id.tvUserSend).performClick();
        run(100);
        assertNull(chat.getSupportFragmentManager().findFragmentByTag("NamePetDialogFragment"));
    }

    @Test
    public void theFirstVisitAfterChoosingAPetOpensTheChatOnce() throws Exception {
        login("13980000008", false);
        AppHarness.waitFor("app config", () -> SPUtil.getObject("APP_CONFIG", AppConfigEntity.class) != null);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bririlor.petbook");
        // The launcher intent starts WelcomeActivity. After 3 seconds of looper time, it has
        // started ChoosePetActivity for this user without a pet.
        Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ChoosePetActivity choose = AppHarness.started(ChoosePetActivity.class);
        run(100);
        choose.findViewById(R.id.tvEnter).performClick();
        Intent next = AppHarness.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The main screen opens the chat once on its first visit. That start is consumed here, so
        // any start recorded later would be a second one.
        AppHarness.started(ChatActivity.class);
        main.pause().resume();
        run(500);
        // Pausing and resuming the main screen must not open the chat again, so no further
        // activity start is pending.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void closingEveryQuestionDropsTheLoadingBubbleAndRecordsNothing() throws Exception {
        login("13980000009", true);
        ChatActivity chat = openChat();
        say(chat, "猫砂 30");
        run(100);
        ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("dialogTag0")).getDialog().cancel();
        run(500);
        for (ChatEntity item : chat.getChatList()) {
            assertFalse("loading".equals(item.getType()));
        }
        // The chat history fetched from the server is an empty array, so not even the user's
        // message was stored.
        assertEquals("[]", get("v2/chat?create_time=&per_page=10").get("result").toString());
    }
}
