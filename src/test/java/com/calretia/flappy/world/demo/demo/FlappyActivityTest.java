/*
 * Robolectric tests that start FlappyActivity, press its image buttons, send touches to its window
 * and check view positions, visibility, texts, sounds and the stored coin total. Game ticks come
 * from the activity's timer threads, so every wait sleeps in real time and idles the main looper
 * until a condition holds or ten seconds pass. The stored coin count is read back as a tick
 * counter. When steering is on, the wait loop presses and lifts a finger to fly the bird through
 * the gaps. After each test, the activity's timer is cancelled.
 */
package com.calretia.flappy.world.demo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives FlappyActivity as Robolectric launches it, through its own controls. Robolectric's display is 320 x 470 px
 * at 1 px a dp, which gives the sizes below.
 */
@RunWith(RobolectricTestRunner.class)
public class FlappyActivityTest {
	
	/**
	 * Vertical gap in px between the top and bottom pipe of a pair, as checked in the pipe test.
	 */
	private static final double PIPE_GAP = 117;
	/**
	 * About 313.33 px, so a pipe is about 62.67 px wide and the bird 35.1 px high.
	 */
	private static final double PIPE_HEIGHT = 470 / 1.5;
	private static final double PIPE_WIDTH = PIPE_HEIGHT / 5;
	private static final double BIRD_HEIGHT = PIPE_GAP / 2.5 * 0.75;
	/**
	 * 234 - 35.1 = 198.9 px, the bird's top at the start of a round.
	 */
	private static final double START_Y = PIPE_GAP * 2 - BIRD_HEIGHT;
	private static final float RIGHT_EDGE = 320;
	/**
	 * Pixels a pipe moves left each tick; a new pair is first seen at 320 - 7 = 313.
	 */
	private static final float SPEED = 7;
	
	private final Context context = RuntimeEnvironment.getApplication();
	private FlappyActivity activity;
	/**
	 * When true, waitFor plays the game rather than only waiting.
	 */
	private boolean steering;
	/**
	 * Whether the last touch sent was a press, so waitFor knows which event toggles the finger.
	 */
	private boolean touching;
	
	@After
	public void stopTimers() {
		// Cancels the activity's timer so its threads stop. Tests that launch twice call this
		// between launches.
		if (activity != null) {
			((Timer) ReflectionHelpers.getField(activity, "_timer")).cancel();
		}
	}
	
	private void launch() {
		// Granting the permission first lets the activity open without asking; the permission test
		// builds the activity without this.
		shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		activity = Robolectric.buildActivity(FlappyActivity.class).setup().get();
	}
	
	private void store(String name, String value) {
		// The key equals the file name, matching how ticks() reads the coin total.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(name, value).commit();
	}
	
	/** The coin total, which grows by one every game tick. */
	private long ticks() {
		// Reads 0 when nothing has been stored.
		return Long.parseLong(context.getSharedPreferences("coin", Context.MODE_PRIVATE).getString("coin", "0"));
	}
	
	private View view(int id) {
		return activity.findViewById(id);
	}
	
	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}
	
	private int picture(int id) {
		// Resource id the shown drawable was created from, as Robolectric records it.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}
	
	private View bird() {
		return view(R.id.bird);
	}
	
	private ViewGroup pipes() {
		return (ViewGroup) view(R.id.play_screen);
	}
	
	private ShadowSoundPool sounds() {
		return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "effects"));
	}
	
	private void click(int id) {
		// Fails unless a click listener handled the click, then runs what the click queued.
		assertTrue(view(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** A finger on the screen, below the middle and away from the buttons. */
	private void touch(int action) {
		// Only a press counts as touching; any other action marks the finger as lifted.
		touching = action == MotionEvent.ACTION_DOWN;
		long now = SystemClock.uptimeMillis();
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, 160, 380, 0));
	}
	
	/**
	 * Lets real time pass in small steps, running on the main looper what the timer threads post, until the
	 * condition holds. While steering, it plays: the finger is down while the bird is low in the next gap.
	 */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// The condition is checked before each step, so one that already holds returns at
			// once.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(1);
			shadowOf(Looper.getMainLooper()).idle();
			// Presses when the bird is below the threshold and no finger is down, and lifts once
			// it is back above it. For example, a bird at y 260 with the threshold at 240 gets a
			// press, which is released when it rises to 240.
			if (steering && (bird().getY() > flapBelow()) != touching) {
				touch(touching ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN);
			}
		}
	}
	
	/** The given number of pipe pairs are in play_screen, the last one placed ahead of the bird. */
	private boolean placed(int pairs) {
		// Needs exactly 2 * pairs children. The last child must lie right of the bird, so parked
		// pipes that have not yet been reused don't count.
		return pipes().getChildCount() == 2 * pairs && pipes().getChildAt(2 * pairs - 1).getX() > bird().getX();
	}
	
	private View nextTopPipe() {
		View next = null;
		for (int i = 0; i < pipes().getChildCount(); i++) {
			View pipe = pipes().getChildAt(i);
			// Keeps the leftmost top pipe whose right edge is still past the bird's x. Before any
			// pipe exists it returns null.
			if (pipe.getTag().equals("top") && pipe.getX() + PIPE_WIDTH > bird().getX() && (next == null || pipe.getX() < next.getX())) {
				next = pipe;
			}
		}
		return next;
	}
	
	/** A flap lifts the bird about 64 px, so it flaps once it is more than that below the top of the gap. */
	private double flapBelow() {
		View pipe = nextTopPipe();
		// The gap top is the pipe's y plus its height; 0.55 of the gap adds 64.35. A top pipe at y
		// -200 gives 113.33 + 64.35 ≈ 177.7. With no pipe ahead, the bird flaps above its start
		// height.
		return pipe == null ? START_Y : pipe.getY() + PIPE_HEIGHT + PIPE_GAP * 0.55;
	}
	
	private boolean dead() {
		// The same view also shows "PAUSED", so visibility alone does not mean the round is lost.
		return view(R.id.dead).getVisibility() == View.VISIBLE && text(R.id.dead).equals("DEAD!");
	}
	
	private void assertPanelShown() {
		assertEquals(View.VISIBLE, view(R.id.linear_etsit).getVisibility());
		assertEquals(View.GONE, view(R.id.imageview1).getVisibility());
	}
	
	private void assertRoundStarted() {
		assertEquals(View.GONE, view(R.id.linear_etsit).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.imageview1).getVisibility());
		assertEquals(R.drawable.ic_pause_white, picture(R.id.imageview1));
		assertEquals(View.INVISIBLE, view(R.id.dead).getVisibility());
		assertBirdAtStart();
	}
	
	/** Score 0 and the bird where a round starts, fallen by a tick or two. */
	private void assertBirdAtStart() {
		assertEquals("0", text(R.id.textview1));
		assertEquals(PIPE_GAP, bird().getX(), 0.01);
		assertEquals(START_Y, bird().getY(), 6.1);
	}
	
	/** Waits as a player would between two taps, long enough for the timer's pending steps to run. */
	private void letTimePass() throws InterruptedException {
		long end = System.currentTimeMillis() + 100;
		// Uses waitFor so the main looper keeps being idled while time passes.
		waitFor(() -> System.currentTimeMillis() > end);
	}
	
	@Test
	public void opensAtOnceWithPermissionGranted() {
		store("coin", "42");
		launch();
		assertPanelShown();
		assertEquals("42", text(R.id.text_coin));
	}
	
	@Test
	public void asksForStorageThenOpensEvenWhenDenied() {
		store("coin", "42");
		activity = Robolectric.buildActivity(FlappyActivity.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1000, request.requestCode);
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		// The coin text stays empty until the permission result arrives.
		assertEquals("", text(R.id.text_coin));
		activity.onRequestPermissionsResult(1000, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertPanelShown();
		assertEquals("42", text(R.id.text_coin));
	}
	
	@Test
	public void playStartsARoundWhereTheBirdFallsAndPipesComeIn() throws InterruptedException {
		launch();
		click(R.id.imageview7);
		assertRoundStarted();
		// 117 / 2.5 = 46.8 truncates to 46 px wide; 35.1 truncates to 35 px high.
		assertEquals((int) (PIPE_GAP / 2.5), bird().getLayoutParams().width);
		assertEquals((int) BIRD_HEIGHT, bird().getLayoutParams().height);
		// Waits until the first pair has moved more than three ticks in from the right edge,
		// giving the bird time to fall.
		waitFor(() -> placed(1) && pipes().getChildAt(0).getX() < RIGHT_EDGE - 3 * SPEED);
		assertTrue(bird().getY() > START_Y + 15);
	}
	
	@Test
	public void aTapAnywhereFlapsAndTheBirdThenFallsTilted() throws InterruptedException {
		launch();
		click(R.id.imageview7);
		float before = bird().getY();
		touch(MotionEvent.ACTION_DOWN);
		// The flap sound shows that a tick has handled the touch.
		waitFor(() -> sounds().wasResourcePlayed(R.raw.flap));
		touch(MotionEvent.ACTION_UP);
		assertTrue(bird().getY() < before);
		float top = bird().getY();
		waitFor(() -> bird().getY() > top + 30);
		assertNotEquals(0, bird().getRotation(), 0.1);
	}
	
	@Test
	public void aHeldTouchFlapsEveryFiveTicks() throws InterruptedException {
		launch();
		click(R.id.imageview7);
		long start = ticks();
		touch(MotionEvent.ACTION_DOWN);
		waitFor(() -> ticks() >= start + 11);
		long held = ticks() - start;
		// The first flap comes on the first tick and then one every five ticks. Eleven held ticks
		// give (11 - 1) / 5 + 1 = 3 flaps.
		assertEquals((held - 1) / 5 + 1, sounds().getResourcePlaybacks(R.raw.flap).size());
	}
	
	@Test
	public void pipePairsComeAtTheRightEdgeEvery27TicksWithAGap() throws InterruptedException {
		launch();
		click(R.id.imageview7);
		// The bird must survive long enough for a second pair to appear.
		steering = true;
		waitFor(() -> placed(1));
		View top = pipes().getChildAt(0);
		View bottom = pipes().getChildAt(1);
		assertEquals(RIGHT_EDGE - SPEED, top.getX(), 0.01);
		assertEquals(top.getX(), bottom.getX(), 0.01);
		double gapTop = top.getY() + PIPE_HEIGHT;
		assertEquals(PIPE_GAP, bottom.getY() - gapTop, 0.5);
		// Allowed gap-top range is (int) 81.9 = 81 to (int) 269.1 = 269 px, with 0.5 px slack.
		assertTrue(gapTop >= (int) (PIPE_GAP - BIRD_HEIGHT) - 0.5 && gapTop <= (int) (PIPE_GAP * 2 + BIRD_HEIGHT) + 0.5);
		long first = ticks();
		waitFor(() -> placed(2));
		// Counted from the tick the first pair was seen to the tick the second pair appears.
		assertEquals(27, ticks() - first);
		assertEquals(RIGHT_EDGE - SPEED, pipes().getChildAt(2).getX(), 0.01);
	}
	
	@Test
	public void pipesGoneOffScreenAreReused() throws InterruptedException {
		launch();
		click(R.id.imageview7);
		waitFor(() -> pipes().getChildCount() == 2);
		waitFor(this::dead);
		// A new round parks the old pipes past the left edge; the next pair reuses them.
		click(R.id.imageview7);
		// Ends once the first child is back ahead of the bird, meaning it was placed anew, or when
		// the bird dies before that.
		waitFor(() -> pipes().getChildAt(0).getX() > bird().getX() || dead());
		// Still two children, so the pair reused the parked views instead of adding new ones.
		assertEquals(2, pipes().getChildCount());
		assertEquals(RIGHT_EDGE - SPEED, pipes().getChildAt(0).getX(), 0.01);
		assertEquals(pipes().getChildAt(0).getX(), pipes().getChildAt(1).getX(), 0.01);
	}
	
	@Test
	public void flyingThroughAPairScoresOnce() throws InterruptedException {
		launch();
		click(R.id.imageview7);
		steering = true;
		waitFor(() -> text(R.id.textview1).equals("1"));
		assertTrue(sounds().wasResourcePlayed(R.raw.point));
		View first = pipes().getChildAt(0);
		// Waits until the first pair has gone more than three ticks' travel past the bird, so a
		// second score from the same pair would show.
		waitFor(() -> first.getX() + PIPE_WIDTH < bird().getX() - 3 * SPEED);
		assertFalse(dead());
		assertEquals("1", text(R.id.textview1));
		assertEquals(1, sounds().getResourcePlaybacks(R.raw.point).size());
	}
	
	@Test
	public void theFloorEndsTheRoundAndPlayStartsANewOne() throws InterruptedException {
		launch();
		click(R.id.imageview7);
		waitFor(this::dead);
		// The bird's bottom has reached within 20 px of the 470 px screen bottom.
		assertTrue(bird().getY() + BIRD_HEIGHT - 5 > 470 - 15);
		assertTrue(sounds().wasResourcePlayed(R.raw.die));
		assertPanelShown();
		click(R.id.imageview7);
		assertRoundStarted();
	}
	
	@Test
	public void aPipeOnTheBirdEndsTheRound() throws InterruptedException {
		for (int pipe = 0; pipe < 2; pipe++) {
			launch();
			click(R.id.imageview7);
			waitFor(() -> placed(1));
			// Index 0 is the top pipe and 1 the bottom one of the first pair.
			View hit = pipes().getChildAt(pipe);
			hit.setX(bird().getX());
			// The top pipe reaches down past the bird; the bottom one starts above it.
			hit.setY((float) (pipe == 0 ? bird().getY() + 100 - PIPE_HEIGHT : bird().getY() - 100));
			long at = ticks();
			waitFor(this::dead);
			// Death must come within one tick of the pipe being moved.
			assertTrue(ticks() - at <= 1);
			stopTimers();
		}
	}
	
	@Test
	public void pauseStopsTheBirdAndPlayResumes() throws InterruptedException {
		launch();
		click(R.id.imageview7);
		click(R.id.imageview1);
		assertEquals("PAUSED", text(R.id.dead));
		assertEquals(View.VISIBLE, view(R.id.dead).getVisibility());
		assertEquals(R.drawable.ic_play_circle_fill_white, picture(R.id.imageview1));
		assertPanelShown();
		float y = bird().getY();
		long ticks = ticks();
		letTimePass();
		// An exact match: the bird did not move at all while paused.
		assertEquals(y, bird().getY(), 0);
		assertEquals(ticks, ticks());
		click(R.id.imageview7);
		assertEquals(View.INVISIBLE, view(R.id.dead).getVisibility());
		waitFor(() -> bird().getY() > y + 20);
	}
	
	@Test
	public void newGameStartsAFreshRound() throws InterruptedException {
		launch();
		click(R.id.imageview6);
		assertRoundStarted();
		waitFor(() -> ticks() > 5);
		// Back pauses the round, so the second new game starts from a paused state.
		activity.onBackPressed();
		letTimePass();
		click(R.id.imageview6);
		assertRoundStarted();
	}
	
	@Test
	public void backPausesTheRoundShowsTheExitPanelAndExitFinishes() throws InterruptedException {
		launch();
		click(R.id.imageview7);
		activity.onBackPressed();
		assertPanelShown();
		assertEquals("PAUSED", text(R.id.dead));
		long ticks = ticks();
		letTimePass();
		assertEquals(ticks, ticks());
		click(R.id.imageview5);
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void everyTickAddsACoinToTheStoredTotal() throws InterruptedException {
		store("coin", "5");
		launch();
		click(R.id.imageview7);
		// Starts from the stored 5, so at least three ticks must run.
		waitFor(() -> ticks() >= 8);
		assertEquals(String.valueOf(ticks()), text(R.id.text_coin));
	}
	
	@Test
	public void theStoredSkinPicksTheBirdPicture() {
		launch();
		// With no skin stored, the bird shows background_2.
		assertEquals(R.drawable.background_2, picture(R.id.bird));
		// Stops the first activity's timer before the second launch.
		stopTimers();
		store("apecto", "cat5");
		launch();
		assertEquals(R.drawable.cat5, picture(R.id.bird));
	}
}
