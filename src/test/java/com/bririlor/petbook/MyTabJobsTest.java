/*
 * Tests the my tab of the main screen and the screens it leads to (profile, owned and locked pets,
 * medals, friends), plus layout and drawing checks of single views inflated outside any activity.
 * The shared helpers here are also used by MainJobsTest: openMain stores its controller in the
 * static main field, which myTab and later code read, so openMain or myTab must run before main is
 * used. post sends name and value pairs as a form and asserts status 200, and addBills uses it to
 * add bills. page and the AppHarness waits poll until views loaded from the backend show the
 * expected text.
 */
package com.bririlor.petbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bririlor.core.utils.SPUtil;
import com.bririlor.petbook.activity.MainActivity;
import com.bririlor.petbook.activity.MedalsActivity;
import com.bririlor.petbook.activity.MyFriendActivity;
import com.bririlor.petbook.activity.MyInfoActivity;
import com.bririlor.petbook.activity.PetsHomeActivity;
import com.bririlor.petbook.activity.PetsHomeDetailActivity;
import com.bririlor.petbook.activity.WebActivity;
import com.bririlor.petbook.chat.activity.ChatActivity;
import com.bririlor.petbook.entity.AppConfigEntity;
import com.bririlor.petbook.fragment.MyFragment;
import com.bririlor.petbook.widget.FlowColumnLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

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

import okhttp3.FormBody;

@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {
    /**
     * Controller of the most recently opened main screen; it is static so tests here and in
     * MainJobsTest can pause, resume or read it after openMain.
     */
    static ActivityController<MainActivity> main;

    @BeforeClass
    public static void backend() {
        // Runs once before all tests of the class, ahead of any login or post made below.
        AppHarness.server();
    }

    /** Opens the main screen of the stored login once the app config is in. */
    static MainActivity openMain() {
        // The wait keeps the build of the main screen until after the app config has reached
        // SPUtil.
        AppHarness.waitFor("app config", () -> SPUtil.getObject("APP_CONFIG", AppConfigEntity.class) != null);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** Opens the main screen of the stored login on its my tab, once the profile is shown. */
    static View myTab() {
        openMain().findViewById(R.id.rbMy).performClick();
        View tab = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // If several fragments are a MyFragment, the last one found wins; tab stays null if
            // there is none.
            if (f instanceof MyFragment) tab = f.getView();
        }
        // Copied into an effectively final local so the lambda can read it.
        View shown = tab;
        // A non-empty gold count is taken as the sign that the profile has loaded.
        AppHarness.waitFor("profile", () -> text(shown, R.id.tvGolden).length() > 0);
        return tab;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Looks the id up from the window's decor view, which covers the whole activity layout.
        return text(screen.getWindow().getDecorView(), id);
    }

    static void post(String token, String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // Reads form as name and value pairs; for example ("id", "1") adds the one field id=1, and
        // an odd count throws on form[i + 1].
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        assertEquals(200, AppHarness.post(path, body.build(), token).get("status").getAsInt());
    }

    static void addBills(String token, int count) throws IOException {
        // Each bill is a manual one for an amount of 12 in category 101.
        for (int i = 0; i < count; i++) post(token, "v2/accounting/add", "type", "manual", "amount", "12", "category_id", "101");
    }

    /** The pager page whose given text view shows the text. */
    static View page(Activity detail, int id, String shown) {
        ViewGroup pager = detail.findViewById(R.id.vpPets);
        // A one-element array because the lambda cannot assign a local; the last matching child
        // wins.
        View[] found = new View[1];
        AppHarness.waitFor("page showing " + shown, () -> {
            // Only pages the pager has currently created are searched, so the wait repeats until
            // the wanted page is among them.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (shown.equals(text(pager.getChildAt(i), id))) found[0] = pager.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void myTabShowsTheProfileAndMyInfoSavesNameBirthdayAndJob() throws Exception {
        AppHarness.storeLogin("13911000001");
        View tab = myTab();
        assertEquals("70", text(tab, R.id.tvGolden)); // 50 to start and 10 from each of two friends
        AppHarness.assertShows(tab.findViewById(R.id.llItems), "2个");
        tab.findViewById(R.id.tvGet).performClick();
        View rules = AppHarness.dialog(main.get().getSupportFragmentManager(), "RuleGoldDialog");
        // The gold rules dialog must list three rules.
        assertEquals(3, ((ViewGroup) rules.findViewById(R.id.llRules)).getChildCount());

        tab.findViewById(R.id.llContent).performClick();
        MyInfoActivity info = AppHarness.started(MyInfoActivity.class);
        ((EditText) info.findViewById(R.id.etName)).setText("阿毛");
        ((EditText) info.findViewById(R.id.etWork)).setText("画师");
        info.findViewById(R.id.tvBirth).performClick();
        // The birthday dialog is confirmed without changes; the reopened info screen must then
        // show 2019-01-01.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvEnter).performClick();
        info.findViewById(R.id.tvEnter).performClick();
        AppHarness.waitFor("saved", info::isFinishing);

        // The test relies on a pause and resume of the main screen to bring the new name onto the
        // tab.
        main.pause().resume();
        AppHarness.waitFor("the new name", () -> "阿毛".equals(text(tab, R.id.tvName)));
        tab.findViewById(R.id.tvName).performClick();
        MyInfoActivity again = AppHarness.started(MyInfoActivity.class);
        assertEquals("2019-01-01", text(again, R.id.tvBirth));
        assertEquals("画师", text(again, R.id.etWork));

        ((ViewGroup) tab.findViewById(R.id.llItems)).getChildAt(1).performClick(); // 记账攻略
        assertEquals(AppHarness.server().baseUrl() + "page/guide",
                AppHarness.nextStarted().getStringExtra(WebActivity.Companion.getURL()));
    }

    @Test
    public void myInfoOpensWithABirthdayOfYearAndMonthOnly() throws Exception {
        post(AppHarness.storeLogin("13911000006").getToken(), "v1/person/info", "birthday", "2018-05");
        myTab().findViewById(R.id.llContent).performClick();
        assertEquals("2018-05", text(AppHarness.started(MyInfoActivity.class), R.id.tvBirth));
    }

    @Test
    public void anOwnedPetIsRenamedAndMadeTheDefaultWhichOpensTheChat() throws Exception {
        String token = AppHarness.storeLogin("13911000002").getToken();
        post(token, "v1/pets/purchase", "id", "1"); // the corgi becomes the default
        post(token, "v1/pets/purchase", "id", "2");
        // The pet home opens from the pets row of the tab.
        myTab().findViewById(R.id.llPets).performClick();
        PetsHomeActivity home = AppHarness.started(PetsHomeActivity.class);
        ViewGroup dogs = home.findViewById(R.id.llDogs);
        AppHarness.waitFor("the dogs", () -> dogs.getChildCount() == 4); // corgi, husky, golden, the next tile
        // The second dog tile is the husky, the pet bought second.
        dogs.getChildAt(1).performClick();
        PetsHomeDetailActivity detail = AppHarness.started(PetsHomeDetailActivity.class);
        // The husky's page is found by the name it shows.
        View husky = page(detail, R.id.tvName, "哈士奇");
        husky.findViewById(R.id.tvName).performClick();
        View rename = AppHarness.dialog(detail.getSupportFragmentManager(), "UpdateNameDialog");
        ((EditText) rename.findViewById(R.id.etName)).setText("二哈");
        rename.findViewById(R.id.tvEnter).performClick();
        // The same husky page view is polled, so the rename must update it in place.
        AppHarness.waitFor("the new name", () -> "二哈".equals(text(husky, R.id.tvName)));

        // Enter on the owned husky makes it the default; the chat screen must start and the detail
        // screen finish.
        husky.findViewById(R.id.tvEnter).performClick();
        assertEquals(ChatActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theOwnedPetsReloadedShowANameChangedMeanwhile() throws Exception {
        String token = AppHarness.storeLogin("13922220004").getToken();
        post(token, "v1/pets/purchase", "id", "1");
        // Opened directly with the owned type and pet id 1 rather than through the my tab.
        PetsHomeDetailActivity detail = Robolectric.buildActivity(PetsHomeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PetsHomeDetailActivity.class)
                        .putExtra(PetsHomeDetailActivity.PET_TYPE, PetsHomeDetailActivity.TYPE_OWNED)
                        .putExtra(PetsHomeDetailActivity.PET_ID, "1")).setup().get();
        page(detail, R.id.tvName, "柯基");
        // The pet is renamed on the backend while the screen is open; calling getPetsOwned
        // directly must reload the pets and show the new name.
        post(token, "v1/pets/edit", "id", "1", "name", "小短腿");
        detail.getPetsOwned();
        page(detail, R.id.tvName, "小短腿");
    }

    @Test
    public void aLockedPetIsBoughtWithGoldAndWithTooLittleGoldTheMiniProgramIsShared() throws Exception {
        AppHarness.installWeChat();
        String token = AppHarness.storeLogin("13911000003").getToken();
        myTab().findViewById(R.id.llPets).performClick();
        PetsHomeActivity home = AppHarness.started(PetsHomeActivity.class);
        ViewGroup dogs = home.findViewById(R.id.llDogs);
        AppHarness.waitFor("the dogs", () -> dogs.getChildCount() == 4);
        // The third dog tile is the golden, which this user does not own.
        dogs.getChildAt(2).performClick();
        PetsHomeDetailActivity detail = AppHarness.started(PetsHomeDetailActivity.class);
        // Its page is found by the exchange label showing the price of 100 gold.
        View golden = page(detail, R.id.tvExchange, "100金币 兑换");
        golden.findViewById(R.id.tvExchange).performClick(); // the user has 70
        // Confirming the not-enough-gold dialog must share the mini program to a WeChat chat,
        // scene WXSceneSession.
        AppHarness.dialog(detail.getSupportFragmentManager(), "GoldNotDialog").findViewById(R.id.tvEnter).performClick();
        SendMessageToWX.Req shared = AppHarness.sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, shared.scene);
        assertEquals("铲屎官爸爸，我来帮你记账啦！", shared.message.title);

        addBills(token, 10); // 5 x 5 daily gold and the medals of 1 and 10 bills: 135 gold
        golden.findViewById(R.id.tvExchange).performClick();
        // With enough gold the exchange must succeed, finish the detail screen and show the
        // success toast.
        AppHarness.waitFor("bought", detail::isFinishing);
        assertEquals("宠物兑换成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void medalsShowWhatTheBillsEarned() throws Exception {
        addBills(AppHarness.storeLogin("13911000004").getToken(), 1);
        View tab = myTab();
        // One bill earns one medal, shown as the badge count.
        assertEquals("1", text(tab, R.id.tvBadge));
        tab.findViewById(R.id.llBadge).performClick();
        MedalsActivity medals = AppHarness.started(MedalsActivity.class);
        ViewGroup rows = medals.findViewById(R.id.rvContent);
        // Two medal groups: the first holds the one earned medal and lists three badges, the
        // second holds none.
        AppHarness.waitFor("the medal groups", () -> rows.getChildCount() == 2);
        assertEquals("记账达人", text(rows.getChildAt(0), R.id.tvTitle));
        assertEquals("1枚", text(rows.getChildAt(0), R.id.tvCount));
        assertEquals("0枚", text(rows.getChildAt(1), R.id.tvCount));
        assertEquals(3, ((ViewGroup) rows.getChildAt(0).findViewById(R.id.fclMedals)).getChildCount());
    }

    static Context themed() {
        // Views inflated with the bare application would lack the app theme's attributes, so the
        // theme is wrapped around it.
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    /** Measures and lays the view out at the given width, with the height a list row leaves open. */
    static void lay(View view, int width) {
        // An exact width and an unspecified height, so the view decides its own height at that
        // width.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void medalBadgesLeaveNoRoomForGoneOnesKeepLeftGravityAndTrimmedOnesComeBack() {
        Context themed = themed();
        FlowColumnLayout badges = LayoutInflater.from(themed).inflate(R.layout.view_medals_item, null).findViewById(R.id.fclMedals);
        // Four children with zero width and a height of 50; the second is then set to gone.
        for (int i = 0; i < 4; i++) badges.addView(new View(themed), new ViewGroup.LayoutParams(0, 50));
        badges.getChildAt(1).setVisibility(View.GONE);
        badges.setGravity(Gravity.LEFT);
        lay(badges, 400);
        View first = badges.getChildAt(0);
        // With left gravity the first badge starts at x 0, and the third begins one horizontal
        // spacing after the first ends, leaving no slot for the gone one.
        assertEquals(0, first.getLeft());
        assertEquals(first.getRight() + (int) badges.getHorizontalSpacing(), badges.getChildAt(2).getLeft());

        // one line of two columns trims the third badge, which comes back once the first goes
        FlowColumnLayout line = new FlowColumnLayout(themed, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.numColumns, "2").addAttribute(android.R.attr.maxLines, "1").build());
        for (int i = 0; i < 3; i++) line.addView(new View(themed), new ViewGroup.LayoutParams(0, 50));
        View third = line.getChildAt(2);
        lay(line, 400);
        // Two columns on a single line at 400 px hold two badges, so the third is laid out with
        // zero width.
        assertEquals(0, third.getWidth());
        line.removeViewAt(0);
        lay(line, 400);
        // After the first is removed the third becomes the second of two columns and gets 400 / 2
        // = 200.
        assertEquals(200, third.getWidth());
    }

    @Test
    public void aRuleIsDrawnInItsTextColour() {
        Context themed = themed();
        View row = LayoutInflater.from(themed).inflate(R.layout.view_rule_item, null);
        TextView rule = row.findViewById(R.id.tvDes);
        rule.setText("邀请好友完成注册且绑定手机号，即送100金币");
        lay(row, 400);
        int[] colour = new int[1];
        // The canvas subclass records the paint colour of the last drawText call instead of
        // drawing; the bitmap only needs the rule's laid-out height.
        rule.draw(new Canvas(Bitmap.createBitmap(400, rule.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                colour[0] = paint.getColor();
            }
        });
        // The rule text must be drawn in text_1_color from the themed context.
        assertEquals(ContextCompat.getColor(themed, R.color.text_1_color), colour[0]);
    }

    @Test
    public void friendsShowWithTheirPetsAStarTheirGiftsAndTheInvite() throws Exception {
        AppHarness.installWeChat();
        AppHarness.storeLogin("13911000005");
        ((ViewGroup) myTab().findViewById(R.id.llItems)).getChildAt(0).performClick(); // 我的好友
        MyFriendActivity friends = AppHarness.started(MyFriendActivity.class);
        // Opening the friends screen must show the gift dialog tagged GiftDialog1 for a friend's
        // 10 gold.
        View gift = AppHarness.dialog(friends.getSupportFragmentManager(), "GiftDialog1");
        assertEquals("好友阿澈送你10金币", text(gift, R.id.tvText));
        ViewGroup list = friends.findViewById(R.id.rvFriends);
        AppHarness.waitFor("the friends", () -> list.getChildCount() == 2);
        assertEquals("小橙", text(list.getChildAt(0), R.id.tvName));
        View star = list.getChildAt(0).findViewById(R.id.ivStar);
        star.performClick();
        // The star counts as set once it is both selected and enabled.
        AppHarness.waitFor("the star", () -> star.isSelected() && star.isEnabled());

        // The right tab lists friends' pets; the first entry must mark a friend and show two pets.
        friends.findViewById(R.id.rbRight).performClick();
        ViewGroup pets = friends.findViewById(R.id.rvPets);
        AppHarness.waitFor("the friends' pets", () -> pets.getChildCount() == 2);
        assertEquals(View.VISIBLE, pets.getChildAt(0).findViewById(R.id.ivIsFriend).getVisibility());
        assertEquals(2, ((ViewGroup) pets.getChildAt(0).findViewById(R.id.fclPets)).getChildCount());

        friends.findViewById(R.id.tvRules).performClick();
        View rules = AppHarness.dialog(friends.getSupportFragmentManager(), "RuleFriendsDialog");
        assertEquals(3, ((ViewGroup) rules.findViewById(R.id.llRules)).getChildCount());
        // The left tab is selected again before the invite, which must share the same mini program
        // title to WeChat.
        friends.findViewById(R.id.rbLeft).performClick();
        friends.findViewById(R.id.tvInvite).performClick();
        assertEquals("铲屎官爸爸，我来帮你记账啦！", AppHarness.sentToWeChat().message.title);
    }
}
