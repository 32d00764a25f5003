/*
 * Tests the HelpMe screen as the main screen reaches it. Each test starts UltimateTipCalculator,
 * taps its help button and builds HelpMe from the very intent main started for a result, so
 * HelpMe's result can later be handed back to main through receiveResult. Ratings are set only
 * with right-arrow key presses, and the main looper is idled after them so the rating listeners
 * have run before any answer text is read. The static open, calculate and rate helpers are shared
 * with UltimateTipCalculatorTest, which uses them to give main a percent chosen on the help
 * screen.
 */
package com.brivatia.android.utipcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class HelpMeTest {

    /**
     * The caller whose result handling is checked; it stays alive while HelpMe runs on top of it.
     */
    private UltimateTipCalculator main;
    /**
     * Kept because its intent identifies main's request in receiveResult, and because recreate
     * needs it.
     */
    private ActivityController<HelpMe> controller;
    private HelpMe helpMe;

    /** Taps "Help me" on the main screen and starts the HelpMe it asks for. */
    static ActivityController<HelpMe> open(UltimateTipCalculator main) {
        main.findViewById(R.id.btn_main_help_me).performClick();
        // Only a launch made for a result is recorded here, along with the request that
        // receiveResult later matches against.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HelpMe.class.getName(), started.intent.getComponent().getClassName());
        // setup takes HelpMe through create, start and resume, so its views are laid out and
        // listeners are attached before the test uses them.
        return Robolectric.buildActivity(HelpMe.class, started.intent).setup();
    }

    /** Rates the food with the arrow key, as a user can, then taps Calculate; the result goes back. */
    static void calculate(ActivityController<HelpMe> helpMe, int foodStars, UltimateTipCalculator main) {
        rate(helpMe.get().findViewById(R.id.rb_help_me_food), foodStars);
        helpMe.get().findViewById(R.id.btn_help_me_calculate).performClick();
        // Calculate must finish HelpMe, since the result code and intent are only read after that.
        assertTrue(helpMe.get().isFinishing());
        // receiveResult finds main's request by the intent passed in, so this only works for a
        // controller built from the intent that main started, as open builds it.
        shadowOf(main).receiveResult(helpMe.getIntent(), shadowOf(helpMe.get()).getResultCode(),
                shadowOf(helpMe.get()).getResultIntent());
    }

    static void rate(RatingBar bar, int stars) {
        // Each press raises the rating by one step; the tests rely on one step being one star, so
        // three presses give a rating of 3 and the answer "excellent".
        for (int i = 0; i < stars; i++)
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Runs whatever the rating change posted to the main looper, so the answer text is current
        // when the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void start() {
        // Each test gets a new main screen, so no percent or result carries over from another
        // test.
        main = Robolectric.buildActivity(UltimateTipCalculator.class).setup().get();
        controller = open(main);
        helpMe = controller.get();
    }

    private String text(int id) {
        return UltimateTipCalculatorTest.text(helpMe.getWindow().getDecorView(), id);
    }

    private void click(int id) {
        helpMe.findViewById(id).performClick();
    }

    @Test
    public void tabsShowTheirQuestionAndRatingAndCalculateReturnsTheAverage() {
        // The food tab is selected at start, and the answer stays hidden until something is rated.
        assertTrue(helpMe.findViewById(R.id.btn_help_me_food).isSelected());
        assertEquals("How was the food?", text(R.id.tv_help_me_question));
        assertEquals(View.GONE, helpMe.findViewById(R.id.tv_help_me_answer).getVisibility());
        RatingBar food = helpMe.findViewById(R.id.rb_help_me_food);
        assertEquals(3, food.getNumStars());
        rate(food, 3);
        assertEquals("The food was excellent!", text(R.id.tv_help_me_answer));
        click(R.id.btn_help_me_service);
        assertTrue(helpMe.findViewById(R.id.btn_help_me_service).isSelected());
        assertFalse(helpMe.findViewById(R.id.btn_help_me_food).isSelected());
        assertEquals("How was the service?", text(R.id.tv_help_me_question));
        assertEquals(View.VISIBLE, helpMe.findViewById(R.id.rb_help_me_service).getVisibility());
        // Only the selected tab's rating bar is shown; food's bar is hidden but keeps its three
        // stars.
        assertEquals(View.GONE, food.getVisibility());
        RatingBar service = helpMe.findViewById(R.id.rb_help_me_service);
        rate(service, 1);
        assertEquals("The service was slow.", text(R.id.tv_help_me_answer));
        // Taken back to no star, the rating counts as one star.
        service.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0f, service.getRating(), 0f);
        assertEquals("The service was slow.", text(R.id.tv_help_me_answer));
        click(R.id.btn_help_me_personal);
        assertEquals("How do you feel about it?", text(R.id.tv_help_me_question));
        // The personal tab has no rating yet, so its answer is hidden again.
        assertEquals(View.GONE, helpMe.findViewById(R.id.tv_help_me_answer).getVisibility());
        click(R.id.btn_help_me_food);
        // Switching back shows the earlier food answer, so each tab's rating survives a tab
        // change.
        assertEquals("The food was excellent!", text(R.id.tv_help_me_answer));

        click(R.id.btn_help_me_calculate);
        Intent result = shadowOf(helpMe).getResultIntent();
        // Food at 3 stars and service floored to 1 star give 15; the default of -1 makes a missing
        // extra fail the assertion.
        assertEquals(15, result.getIntExtra("percent", -1));
        assertEquals(3, result.getIntExtra("foodStars", -1));
        // Reports 1 even though the service bar now reads 0, because of the floor tested above.
        assertEquals(1, result.getIntExtra("serviceStars", -1));
        // Moves main to 16 % first, so reading 15 % afterwards proves the returned percent
        // replaced main's own value.
        main.findViewById(R.id.btn_main_percent_plus).performClick();
        shadowOf(main).receiveResult(controller.getIntent(), shadowOf(helpMe).getResultCode(), result);
        assertEquals("15 %", UltimateTipCalculatorTest.text(main.getWindow().getDecorView(), R.id.et_main_tip_percent));
    }

    @Test
    public void resetClearsTheRatingsAndCalculateStillReachesTheMainScreen() {
        rate(helpMe.findViewById(R.id.rb_help_me_food), 1);
        // Reset does not clear the bars in place: it finishes HelpMe and starts a new one.
        click(R.id.btn_help_me_reset);
        assertTrue(helpMe.isFinishing());
        Intent relaunch = shadowOf(helpMe).getNextStartedActivity();
        // Android hands the pending result on to the relaunched HelpMe only with this flag.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // The new HelpMe starts with no rating and no answer shown.
        ActivityController<HelpMe> fresh = Robolectric.buildActivity(HelpMe.class, relaunch).setup();
        helpMe = fresh.get();
        assertEquals(View.GONE, helpMe.findViewById(R.id.tv_help_me_answer).getVisibility());
        assertEquals(0f, ((RatingBar) helpMe.findViewById(R.id.rb_help_me_food)).getRating(), 0f);
        // Food at 3 stars with nothing else rated returns 17, where food 3 and service 1 returned
        // 15 in the first test.
        calculate(fresh, 3, main);
        assertEquals("17 %", UltimateTipCalculatorTest.text(main.getWindow().getDecorView(), R.id.et_main_tip_percent));
    }

    @Test
    public void rotationKeepsTheTabAndTheAnswers() {
        click(R.id.btn_help_me_service);
        rate(helpMe.findViewById(R.id.rb_help_me_service), 2);
        // recreate destroys and rebuilds the activity, so the selected tab, the answer and the
        // rating must all be restored from saved state.
        helpMe = controller.recreate().get();
        assertTrue(helpMe.findViewById(R.id.btn_help_me_service).isSelected());
        assertEquals("The service was fine.", text(R.id.tv_help_me_answer));
        assertEquals(2f, ((RatingBar) helpMe.findViewById(R.id.rb_help_me_service)).getRating(), 0f);
    }

    @Test
    public void helpMeHoldsTheAdBanner() {
        UltimateTipCalculatorTest.assertHoldsAdBanner(helpMe, R.id.ll_admob_help_me);
    }
}
