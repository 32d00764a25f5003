/*
 * Checks the main tip screen by clicking its views and reading the text of its fields. The bill is
 * entered through a numpad dialog, the percent and people buttons recompute tip, total and each
 * share, and a lucky dialog with covers can pick the percent. Sharing is checked through the
 * Facebook client in stubs, which logs each post under the tag "Facebook"; shared reads the newest
 * entry. The static text and assertHoldsAdBanner helpers also serve HelpMeTest, and this class
 * uses HelpMeTest's helpers in turn to get a percent from the help screen.
 */
package com.brivatia.android.utipcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UltimateTipCalculatorTest {

    /**
     * The percents a lucky cover may show, 5 to 50 in steps of 5; the luck test checks membership
     * because it does not fix which one is drawn.
     */
    private static final List<String> LUCKY_PERCENTS = Arrays.asList(
            "5 %", "10 %", "15 %", "20 %", "25 %", "30 %", "35 %", "40 %", "45 %", "50 %");

    /**
     * Kept so a test can recreate the activity, as a rotation does.
     */
    private ActivityController<UltimateTipCalculator> controller;
    private UltimateTipCalculator main;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(UltimateTipCalculator.class).setup();
        main = controller.get();
    }

    /**
     * Also reads the EditText fields, since EditText is a TextView; any other kind of view makes
     * the cast fail.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /** Opens the numpad from the bill field and taps the given buttons. */
    private Dialog numpad(int... buttons) {
        // Tapping the bill field opens the numpad, and the latest shown dialog is taken to be it.
        click(R.id.et_main_bill_amount);
        Dialog numpad = ShadowDialog.getLatestDialog();
        // Buttons are tapped in the order given; with none, this only opens the pad, as the
        // rotation test needs.
        for (int button : buttons)
            numpad.findViewById(button).performClick();
        return numpad;
    }

    private void assertFields(String bill, String percent, String tip, String people, String total, String each) {
        assertEquals(bill, text(R.id.et_main_bill_amount));
        assertEquals(percent, text(R.id.et_main_tip_percent));
        assertEquals(tip, text(R.id.et_main_tip_amount));
        assertEquals(people, text(R.id.et_main_people));
        assertEquals(total, text(R.id.et_main_total));
        assertEquals(each, text(R.id.et_main_each_person));
    }

    private String shared() {
        click(R.id.btn_main_share);
        // Every post stays in the log, so only the last entry belongs to this share.
        List<ShadowLog.LogItem> posts = ShadowLog.getLogsForTag("Facebook");
        return posts.get(posts.size() - 1).msg;
    }

    @Test
    public void startShowsDefaultsInTheAssetFont() {
        assertFields("$ 0.00", "15 %", "$ 0.00", "1", "$ 0.00", "$ 0.00");
        TextView label = main.findViewById(R.id.tv_main_bill_amount);
        assertEquals("Bill amount", label.getText().toString());
        // Compares the asset path recorded as the typeface's family name, which shows the label's
        // font was loaded from the app's assets.
        assertEquals("fonts/CaflischScriptPro-Regular.otf",
                shadowOf(label.getTypeface()).getFontDescription().familyName);
    }

    @Test
    public void numpadWritesTheBillAndRecomputes() {
        // Digits fill in from the cents: 1, 2, 3, 4 give 0.01, 0.12, 1.23 and then 12.34.
        Dialog numpad = numpad(R.id.btn_num_one, R.id.btn_num_two, R.id.btn_num_three, R.id.btn_num_four);
        assertEquals("12.34", text(numpad.getWindow().getDecorView(), R.id.tv_num_amount));
        numpad.findViewById(R.id.btn_num_ok).performClick();
        assertFalse(numpad.isShowing());
        // 15 % of 12.34 is 1.851, shown as $ 1.85; the total is 12.34 + 1.85 = 14.19, and one
        // person pays all of it.
        assertFields("$ 12.34", "15 %", "$ 1.85", "1", "$ 14.19", "$ 14.19");
    }

    @Test
    public void numpadIgnoresLeadingZerosAndEditsByTheCent() {
        // Zeros typed into an empty amount leave it at 0.00.
        View pad = numpad(R.id.btn_num_zero, R.id.btn_num_dzero).getWindow().getDecorView();
        assertEquals("0.00", text(pad, R.id.tv_num_amount));
        pad.findViewById(R.id.btn_num_five).performClick();
        pad.findViewById(R.id.btn_num_dzero).performClick();
        pad.findViewById(R.id.btn_num_zero).performClick();
        // 5 gives 0.05, the double zero gives 5.00, and one more zero gives 50.00.
        assertEquals("50.00", text(pad, R.id.tv_num_amount));
        // Delete drops the last digit: 50.00 goes back to 5.00.
        pad.findViewById(R.id.btn_num_del).performClick();
        assertEquals("5.00", text(pad, R.id.tv_num_amount));
        pad.findViewById(R.id.btn_num_clear).performClick();
        assertEquals("0.00", text(pad, R.id.tv_num_amount));
        pad.findViewById(R.id.btn_num_seven).performClick();
        // Deleting the only digit, 0.07, returns to 0.00.
        pad.findViewById(R.id.btn_num_del).performClick();
        assertEquals("0.00", text(pad, R.id.tv_num_amount));
        pad.findViewById(R.id.btn_num_zero).performClick();
        assertEquals("0.00", text(pad, R.id.tv_num_amount));
    }

    @Test
    public void percentButtonsRecomputeWithinZeroToHundred() {
        // Enters a bill of 20.00 and confirms it, which the later tests reuse as a round base.
        numpad(R.id.btn_num_two, R.id.btn_num_zero, R.id.btn_num_dzero, R.id.btn_num_ok);
        click(R.id.btn_main_percent_plus);
        assertFields("$ 20.00", "16 %", "$ 3.20", "1", "$ 23.20", "$ 23.20");
        // Seventeen presses from 16 % would go below zero; the value stops at 0 %, so the tip is
        // 0.
        for (int i = 0; i < 17; i++)
            click(R.id.btn_main_percent_minus);
        assertFields("$ 20.00", "0 %", "$ 0.00", "1", "$ 20.00", "$ 20.00");
        // 101 presses from 0 % stop at 100 %, where the tip equals the bill and the total doubles
        // it.
        for (int i = 0; i < 101; i++)
            click(R.id.btn_main_percent_plus);
        assertFields("$ 20.00", "100 %", "$ 20.00", "1", "$ 40.00", "$ 40.00");
    }

    @Test
    public void peopleSplitTheTotalAndNeverGoBelowOne() {
        numpad(R.id.btn_num_two, R.id.btn_num_zero, R.id.btn_num_dzero, R.id.btn_num_ok);
        click(R.id.btn_main_people_plus);
        click(R.id.btn_main_people_plus);
        // 23.00 split three ways is 7.666…, shown as $ 7.67.
        assertFields("$ 20.00", "15 %", "$ 3.00", "3", "$ 23.00", "$ 7.67");
        // Three presses from 3 people stop at 1.
        for (int i = 0; i < 3; i++)
            click(R.id.btn_main_people_minus);
        assertFields("$ 20.00", "15 %", "$ 3.00", "1", "$ 23.00", "$ 23.00");
    }

    @Test
    public void roundRaisesEachShareToAWholeAmount() {
        numpad(R.id.btn_num_one, R.id.btn_num_two, R.id.btn_num_three, R.id.btn_num_four, R.id.btn_num_ok);
        click(R.id.btn_main_people_plus);
        // The total 14.19 split two ways is 7.095, shown as $ 7.10.
        assertEquals("$ 7.10", text(R.id.et_main_each_person));
        click(R.id.cb_main_round);
        // Rounding lifts the share to the next whole amount, $ 8.00; unchecking it brings back the
        // exact share.
        assertEquals("$ 8.00", text(R.id.et_main_each_person));
        click(R.id.cb_main_round);
        assertEquals("$ 7.10", text(R.id.et_main_each_person));
    }

    @Test
    public void roundKeepsAWholeShare() {
        numpad(R.id.btn_num_two, R.id.btn_num_zero, R.id.btn_num_dzero, R.id.btn_num_ok);
        for (int i = 0; i < 15; i++)
            click(R.id.btn_main_percent_minus);
        click(R.id.cb_main_round);
        // With 0 % a share of exactly 20.00 is already whole, so rounding leaves it and does not
        // raise it to 21.
        assertEquals("$ 20.00", text(R.id.et_main_each_person));
    }

    @Test
    public void resetRestoresEveryField() {
        // A single 9 makes a bill of 0.09; reset must also undo the percent and people changes
        // made after it.
        numpad(R.id.btn_num_nine, R.id.btn_num_ok);
        click(R.id.btn_main_percent_plus);
        click(R.id.btn_main_people_plus);
        click(R.id.btn_main_reset);
        assertFields("$ 0.00", "15 %", "$ 0.00", "1", "$ 0.00", "$ 0.00");
    }

    @Test
    public void luckyAppliesTheOpenedCover() {
        numpad(R.id.btn_num_one, R.id.btn_num_zero, R.id.btn_num_dzero, R.id.btn_num_ok);
        click(R.id.btn_main_lucky);
        Dialog lucky = ShadowDialog.getLatestDialog();
        View dialog = lucky.getWindow().getDecorView();
        dialog.findViewById(R.id.btn_lucky_cover_2).performClick();
        // Opening one cover shows that cover's opened face and disables the other two, so only one
        // percent can be picked.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_lucky_open_cover_2).getVisibility());
        assertFalse(dialog.findViewById(R.id.btn_lucky_cover_1).isEnabled());
        assertFalse(dialog.findViewById(R.id.btn_lucky_cover_3).isEnabled());
        String percent = text(dialog, R.id.tv_lucky_percent_2);
        assertTrue(percent, LUCKY_PERCENTS.contains(percent));
        dialog.findViewById(R.id.btn_lucky_ok).performClick();
        assertFalse(lucky.isShowing());
        assertEquals(percent, text(R.id.et_main_tip_percent));
        int p = Integer.parseInt(percent.substring(0, percent.indexOf(' ')));
        // On a 10.00 bill the tip is p/10 dollars; for example 35 % is formatted as $ 3.50, which
        // works because every lucky percent is a multiple of 5.
        assertEquals(String.format("$ %d.%d0", p / 10, p % 10), text(R.id.et_main_tip_amount));
    }

    @Test
    public void luckyRetryAndBackCloseTheCoversAndOkWithoutACoverChangesNothing() {
        // Moves the percent to 16 %, so any change made by the dialog would show.
        click(R.id.btn_main_percent_plus);
        click(R.id.btn_main_lucky);
        Dialog lucky = ShadowDialog.getLatestDialog();
        View dialog = lucky.getWindow().getDecorView();
        dialog.findViewById(R.id.btn_lucky_cover_1).performClick();
        // Retry closes the opened cover and enables the others again.
        dialog.findViewById(R.id.btn_lucky_retry).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_lucky_open_cover_1).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_lucky_cover_1).getVisibility());
        assertTrue(dialog.findViewById(R.id.btn_lucky_cover_3).isEnabled());
        dialog.findViewById(R.id.btn_lucky_cover_1).performClick();
        // Back is pressed with a cover open; the reopened dialog must show its covers closed.
        lucky.onBackPressed();
        click(R.id.btn_main_lucky);
        // Reads the view saved before, so the activity shows the same Dialog again and does not
        // build a new one.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_lucky_cover_1).getVisibility());
        // OK with no cover open leaves the percent unchanged, and the share message keeps the
        // default wording.
        dialog.findViewById(R.id.btn_lucky_ok).performClick();
        assertFalse(lucky.isShowing());
        assertEquals("16 %", text(R.id.et_main_tip_percent));
        assertEquals("stream.publish: I just worked out a tip in seconds.", shared());
    }

    @Test
    public void shareSignsInAndPostsTheMessageOfThePercentsOrigin() {
        assertEquals("stream.publish: I just worked out a tip in seconds.", shared());
        click(R.id.btn_main_lucky);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.btn_lucky_cover_3).performClick();
        dialog.findViewById(R.id.btn_lucky_ok).performClick();
        assertEquals("stream.publish: I let luck pick my tip today!", shared());
        // Rates the food at 3 stars on the help screen; the test accepts either of two messages,
        // so it does not fix which one the app picks.
        HelpMeTest.calculate(HelpMeTest.open(main), 3, main);
        String help = shared();
        assertTrue(help, help.equals("stream.publish: The food was excellent, so the tip was big!")
                || help.equals("stream.publish: The service was fine, and so was the tip."));
        // A manual percent change brings back the default message, whatever picked the percent
        // before.
        click(R.id.btn_main_percent_minus);
        assertEquals("stream.publish: I just worked out a tip in seconds.", shared());
    }

    @Test
    public void rotationKeepsTheOriginRoundingAndNumpadText() {
        numpad(R.id.btn_num_one, R.id.btn_num_two, R.id.btn_num_three, R.id.btn_num_four, R.id.btn_num_ok);
        click(R.id.cb_main_round);
        click(R.id.btn_main_lucky);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.btn_lucky_cover_1).performClick();
        dialog.findViewById(R.id.btn_lucky_ok).performClick();
        // Recreating the activity stands for a rotation, so the lucky origin, the rounding box and
        // the numpad amount must all be restored from saved state.
        main = controller.recreate().get();
        assertEquals("stream.publish: I let luck pick my tip today!", shared());
        click(R.id.btn_main_people_plus);
        // The share still ends in .00 after one more person is added, so rounding survived the
        // recreate.
        assertTrue(text(R.id.et_main_each_person).endsWith(".00"));
        View pad = numpad().getWindow().getDecorView();
        assertEquals("12.34", text(pad, R.id.tv_num_amount));
    }

    /** The container holds one banner, built with the publisher_id string. */
    static void assertHoldsAdBanner(Activity activity, int container) {
        LinearLayout ads = activity.findViewById(container);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // The banner view's text ends with the ad unit id, which shows it was built with the
        // publisher_id string.
        assertTrue(((AdView) ads.getChildAt(0)).getText().toString().endsWith(activity.getString(R.string.publisher_id)));
    }

    @Test
    public void mainScreenHoldsTheAdBanner() {
        assertHoldsAdBanner(main, R.id.ll_admob);
    }
}
