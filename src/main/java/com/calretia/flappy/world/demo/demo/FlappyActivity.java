/*
 * Runs a side-scrolling flap-and-dodge game on one screen: a touch makes the sprite jump against
 * constant gravity while pairs of pipe views slide left and are reused once they leave the screen.
 * Each tick is a chain of one-shot 5 ms timer tasks posted back to the UI thread: bird update,
 * then either a pipe move or a spawn step, then the collision check, which schedules the next tick
 * while playing stays true and no hit was found. Game state lives in shared fields, and pipe views
 * are found by ids equal to their index in pipes. A coin total in preferences is raised and saved
 * on every bird update.
 */
package com.calretia.flappy.world.demo.demo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FlappyActivity extends AppCompatActivity {
	
	/**
	 * One timer shared by the repeating immersive task and every one-shot tick task; each task
	 * posts its work to the UI thread with runOnUiThread.
	 */
	private Timer _timer = new Timer();
	
	/**
	 * Vertical opening between a top and a bottom pipe; it also sets the bird's start x and is the
	 * base for birdWidth and yCenter.
	 */
	private double pipeGap = 0;
	private double pipeHeight = 0;
	private double pipeWidth = 0;
	private double floor = 0;
	private double birdWidth = 0;
	private double birdHeight = 0;
	private double rightBound = 0;
	private double hitboxRight = 0;
	private double yCenter = 0;
	/**
	 * Set by _create and on death; the next start in _gameState consumes it to run _reStart.
	 */
	private boolean newGame = false;
	private double speed = 0;
	private double gravity = 0;
	private double sound = 0;
	private boolean playing = false;
	private double yVel = 0;
	private double jump = 0;
	/**
	 * Written by the touch listener and read once per tick, so a held touch keeps flapping on the
	 * jump cooldown.
	 */
	private boolean isTouching = false;
	private double sound2 = 0;
	private double birdY = 0;
	private double birdRotation = 0;
	private boolean gameOver = false;
	/**
	 * Ticks left before the next spawn step; it starts at 0, so the first tick already spawns.
	 */
	private double pipeDelay = 0;
	/**
	 * Loop counter that doubles as the view id of the pipe being examined.
	 */
	private double pipeNum = 0;
	private double birdX = 0;
	private double pipeX = 0;
	/**
	 * One flag for all pipes: set while the bird overlaps any pipe horizontally, cleared when a
	 * top pipe's right edge passes and a point is scored.
	 */
	private boolean passing = false;
	private double pipeY = 0;
	private double sound1 = 0;
	private double score = 0;
	private double sound3 = 0;
	/**
	 * Id of the bottom pipe that the next _resetPipes call positions.
	 */
	private double pipeId = 0;
	/**
	 * Next id for a new pipe view, starting at 0, so each id equals its position in pipes.
	 */
	private double pipeCount = 0;
	private double minY = 0;
	private double maxY = 0;
	private String point = "";
	private String puntos = "";
	private HashMap<String, Object> map = new HashMap<>();
	private String uid = "";
	private double coins = 0;
	
	/**
	 * Ids found off screen by the last _checkOffscreen; _addPipes consumes or clears them.
	 */
	private ArrayList<Double> offscreen = new ArrayList<>();
	/**
	 * Ids of all created pipe views, alternating top then bottom.
	 */
	private ArrayList<Double> pipes = new ArrayList<>();
	
	private TimerTask immersive;
	private TimerTask deltaTime;
	private TimerTask moving;
	private TimerTask t;
	
	private LinearLayout linear1;
	private TextView dead;
	private LinearLayout linear_etsit;
	private LinearLayout bkgd;
	private ImageView imageview1;
	private TextView textview2;
	private TextView text_coin;
	private TextView textview1;
	private LinearLayout play_screen;
	private LinearLayout front;
	private LinearLayout touch;
	private ImageView bird;
	private LinearLayout linear3;
	private LinearLayout linear4;
	private LinearLayout linear5;
	private LinearLayout linear6;
	private ImageView imageview4;
	private LinearLayout linear10;
	private ImageView imageview5;
	private LinearLayout linear9;
	private ImageView imageview6;
	private LinearLayout linear8;
	private ImageView imageview7;
	private LinearLayout linear7;
	
	private SharedPreferences f;
	private SharedPreferences skinl;
	private SharedPreferences aspecto;
	private SharedPreferences apecto;
	private MediaPlayer m;
	private SharedPreferences coin;
	private SoundPool effects;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.flappy);
		initialize(_savedInstanceState);
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int _requestCode, final String[] _permissions, final int[] _grantResults) {
		super.onRequestPermissionsResult(_requestCode, _permissions, _grantResults);
		switch (_requestCode) {
			case 1000:
			initializeLogic();
			break;
			default:
			break;
		}
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		dead = (TextView) findViewById(R.id.dead);
		linear_etsit = (LinearLayout) findViewById(R.id.linear_etsit);
		bkgd = (LinearLayout) findViewById(R.id.bkgd);
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		textview2 = (TextView) findViewById(R.id.textview2);
		text_coin = (TextView) findViewById(R.id.text_coin);
		textview1 = (TextView) findViewById(R.id.textview1);
		play_screen = (LinearLayout) findViewById(R.id.play_screen);
		front = (LinearLayout) findViewById(R.id.front);
		touch = (LinearLayout) findViewById(R.id.touch);
		bird = (ImageView) findViewById(R.id.bird);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		linear4 = (LinearLayout) findViewById(R.id.linear4);
		linear5 = (LinearLayout) findViewById(R.id.linear5);
		linear6 = (LinearLayout) findViewById(R.id.linear6);
		imageview4 = (ImageView) findViewById(R.id.imageview4);
		linear10 = (LinearLayout) findViewById(R.id.linear10);
		imageview5 = (ImageView) findViewById(R.id.imageview5);
		linear9 = (LinearLayout) findViewById(R.id.linear9);
		imageview6 = (ImageView) findViewById(R.id.imageview6);
		linear8 = (LinearLayout) findViewById(R.id.linear8);
		imageview7 = (ImageView) findViewById(R.id.imageview7);
		linear7 = (LinearLayout) findViewById(R.id.linear7);
		f = getSharedPreferences("f", Activity.MODE_PRIVATE);
		skinl = getSharedPreferences("skinl", Activity.MODE_PRIVATE);
		aspecto = getSharedPreferences("aspecto", Activity.MODE_PRIVATE);
		apecto = getSharedPreferences("apecto", Activity.MODE_PRIVATE);
		coin = getSharedPreferences("coin", Activity.MODE_PRIVATE);
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Toggles play or pause, then hides this button and shows the exit panel.
				_gameState();
				imageview1.setVisibility(View.GONE);
				linear_etsit.setVisibility(View.VISIBLE);
			}
		});
		
		imageview5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Stops the repeating immersive task before closing the screen.
				immersive.cancel();
				finish();
			}
		});
		
		imageview6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				imageview1.setVisibility(View.VISIBLE);
				linear_etsit.setVisibility(View.GONE);
				// _create rebuilds sizes and the sound pool and sets newGame, so the _gameState
				// call that follows runs _reStart before starting.
				_create();
				_gameState();
			}
		});
		
		imageview7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Resumes the paused round and brings the play button back.
				_gameState();
				imageview1.setVisibility(View.VISIBLE);
				linear_etsit.setVisibility(View.GONE);
			}
		});
	}
	
	private void initializeLogic() {
		// Shows the stored coin string as is, or nothing if no value has been saved.
		text_coin.setText(coin.getString("coin", ""));
		_create();
		immersive = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Keep the navigation bar hidden in sticky immersive mode
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					}
				});
			}
		};
		// Runs at once and then every 100 ms, so the bars are hidden again after the system shows
		// them.
		_timer.scheduleAtFixedRate(immersive, 0, 100);
		imageview1.setVisibility(View.GONE);
		// Each value is checked on its own; a value outside this list leaves the image the layout
		// gave the sprite.
		if (apecto.getString("apecto", "").equals("")) {
			bird.setImageResource(R.drawable.background_2);
		}
		if (apecto.getString("apecto", "").equals("cat2")) {
			bird.setImageResource(R.drawable.cat2);
		}
		if (apecto.getString("apecto", "").equals("cat3")) {
			bird.setImageResource(R.drawable.cat3);
		}
		if (apecto.getString("apecto", "").equals("cat4")) {
			bird.setImageResource(R.drawable.cat4);
		}
		if (apecto.getString("apecto", "").equals("cat5")) {
			bird.setImageResource(R.drawable.cat5);
		}
		if (apecto.getString("apecto", "").equals("cat7")) {
			bird.setImageResource(R.drawable.cat7);
		}
	}
	
	/**
	 * Ends the tick loop, which stops at its next check of playing, the immersive task and the sounds. The timer is
	 * not cancelled, as a tick already posted to the UI thread still schedules on it; its thread ends with the timer.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		playing = false;
		if (immersive != null) {
			immersive.cancel();
			// immersive is set only in initializeLogic, after _create built effects, so this check
			// also covers effects.
			effects.release();
		}
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	/**
	 * Back pauses a round that is playing and shows the exit panel instead of leaving the screen.
	 */
	@Override
	public void onBackPressed() {
		if (playing) {
			_gameState();
		}
		imageview1.setVisibility(View.GONE);
		linear_etsit.setVisibility(View.VISIBLE);
	}
	
	private void _create() {
		// For a 2000 px tall display: pipeGap 500, pipeHeight about 1333, pipeWidth about 267,
		// birdWidth 200, birdHeight 150, yCenter 1000.
		pipeGap = SketchwareUtil.getDisplayHeightPixels(getApplicationContext()) / 4;
		pipeHeight = SketchwareUtil.getDisplayHeightPixels(getApplicationContext()) / 1.5;
		pipeWidth = pipeHeight / 5;
		// The floor line sits 15 dp above the bottom of the display.
		floor = SketchwareUtil.getDisplayHeightPixels(getApplicationContext()) - SketchwareUtil.getDip(getApplicationContext(), 15);
		birdWidth = pipeGap / 2.5;
		birdHeight = birdWidth * 0.75;
		rightBound = SketchwareUtil.getDisplayWidthPixels(getApplicationContext());
		// With birdWidth 200, the hitbox spans bird x + 15 to bird x + 185.
		hitboxRight = birdWidth - 15;
		yCenter = pipeGap * 2;
		newGame = true;
		// speed is pixels moved per pipe step; gravity is pixels per tick added to the vertical
		// velocity.
		speed = 7;
		gravity = 2;
		// At most 10 simultaneous streams, on the music stream. A new game releases the old pool.
		if (effects != null) {
			effects.release();
		}
		effects = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		// Sound ids are assigned in load order: 1 point, 2 flap, 3 die
		sound = effects.load(getApplicationContext(), R.raw.point, 1);
		sound = effects.load(getApplicationContext(), R.raw.flap, 1);
		sound = effects.load(getApplicationContext(), R.raw.die, 1);
		// The score text starts shifted left by the screen width plus 30 dp.
		textview1.setTranslationX((float)((rightBound + SketchwareUtil.getDip(getApplicationContext(), 30)) * -1));
		textview1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/default_font.ttf"), Typeface.NORMAL);
		dead.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/default_font.ttf"), Typeface.NORMAL);
		dead.setVisibility(View.INVISIBLE);
		dead.setTranslationY((float)(yCenter * -1));
		// Returning true consumes ACTION_DOWN so the matching ACTION_UP is delivered; other
		// actions, cancel included, leave the flag as it is.
		touch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					isTouching = true;
					break;
					case MotionEvent.ACTION_UP:
					isTouching = false;
					break;
					default:
					break;
				}
				return true;
			}
		});
	}
	
	
	/**
	 * Toggles between paused and running; starting calls _updateGame once, which begins the
	 * self-scheduling tick chain.
	 */
	private void _gameState() {
		if (playing) {
			playing = false;
			imageview1.setImageResource(R.drawable.ic_play_circle_fill_white);
			dead.setText("PAUSED");
			dead.setVisibility(View.VISIBLE);
		}
		else {
			if (newGame) {
				newGame = false;
				_reStart();
			}
			playing = true;
			imageview1.setImageResource(R.drawable.ic_pause_white);
			dead.setVisibility(View.INVISIBLE);
			_updateGame();
		}
	}
	
	
	private void _updateGame() {
		_birdUpdate();
		_movePipes();
	}
	
	
	private void _birdUpdate() {
		// The coin total is read back from preferences each tick; the "0" default applies only
		// when the key is absent.
		coins = Double.parseDouble(coin.getString("coin", "0"));
		birdY = bird.getY();
		// Gravity is added before the flap check, so on a flap tick the sprite moves exactly -15
		// px.
		yVel += gravity;
		if (jump > 0) {
			jump--;
		}
		// The cooldown allows a flap every 5 ticks: set to 5, it counts 4, 3, 2, 1, 0 and the
		// fifth tick after flaps again.
		if (isTouching && jump < 1) {
			sound2 = effects.play(2, 1, 1, 1, 0, 1);
			jump = 5;
			yVel = -15;
		}
		birdY += yVel;
		bird.setY((float)birdY);
		// This reduces to 65 * yVel / 15; yVel -15 gives -65, scaled by pi/105 to about -1.945.
		birdRotation = 65 * ((yVel + 15) / 15) - 65;
		birdRotation = birdRotation * Math.PI / 105;
		// Caps the tilt at 2*pi/3, about 2.094. Negative values are not capped.
		if (birdRotation > 2.0943951023931953) {
			birdRotation = 2.0943951023931953;
		}
		bird.setRotation((float)birdRotation);
		// The round ends once the sprite's bottom, less 5 px, goes below the floor line.
		if (birdY + (birdHeight - 5) > floor) {
			gameOver = true;
		}
		coins++;
		// commit writes synchronously, so the stored total rises by 1 on every tick.
		coin.edit().putString("coin", String.valueOf((long)(coins))).commit();
		text_coin.setText(coin.getString("coin", ""));
	}
	
	
	private void _movePipes() {
		pipeDelay--;
		if (pipeDelay < 0) {
			// With birdWidth 200 and speed 7 the delay is about 114.3, giving a spawn step every
			// 115 ticks, about 800 px of pipe travel apart.
			pipeDelay = (birdWidth * 4) / speed;
			pipeNum = 0;
			_checkOffscreen();
		}
		else {
			moving = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_movePipes2();
						}
					});
				}
			};
			// Between spawn steps, the tick goes on by moving the pipes 5 ms later.
			_timer.schedule(moving, 5);
		}
	}
	
	
	private void _checkCollisions() {
		birdX = bird.getX();
		birdY = bird.getY();
		pipeNum = 0;
		// Pipe views use their index in pipes as view id
		for(int _index = 0; _index < pipes.size(); _index++) {
			// Works because pipe view ids equal their indexes in pipes.
			ImageView img = (ImageView) findViewById((int)pipeNum);
			pipeX = img.getX();
			// The bird's hitbox is inset 15 px on the left and, through hitboxRight = birdWidth - 15,
			// 15 px on the right.
			if (pipeX < birdX + hitboxRight && pipeX + pipeWidth > birdX + 15) {
				pipeY = img.getY();
				passing = true;
				if (img.getTag().equals("top")) {
					// A top pipe's bottom edge is pipeY + pipeHeight; the bird's top, lowered 15
					// px, must stay below it.
					if (birdY + 15 < pipeY + pipeHeight) {
						gameOver = true;
					}
				}
				else {
					// A bottom pipe's top edge is pipeY; the bird's bottom, raised 15 px, must
					// stay above it.
					if ((birdY - 15) + birdHeight > pipeY) {
						gameOver = true;
					}
				}
			}
			else {
				if (img.getTag().equals("top")) {
					// Only a top pipe scores, so each pair adds one point when its right edge
					// falls inside the bird's width after the overlap ended.
					if (passing && birdX + birdWidth > pipeX + pipeWidth && pipeX + pipeWidth > birdX) {
						passing = false;
						
						sound1 = effects.play(1, 1, 1, 1, 0, 1);
						score++;
						textview1.setText(String.valueOf((long)(score)));
					}
				}
			}
			pipeNum++;
		}
		// The next tick runs 5 ms later; a hit found this tick ends the round here instead.
		deltaTime = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (gameOver) {
							sound3 = effects.play(3, 1, 1, 1, 0, 1);
							// newGame makes the next start run _reStart, and the cleared playing
							// flag stops the tick chain.
							newGame = true;
							gameOver = false;
							
							playing = false;
							imageview1.setImageResource(R.drawable.ic_play_circle_fill_white);
							dead.setText("DEAD!");
							dead.setVisibility(View.VISIBLE);
							speed = 7;
							imageview1.setVisibility(View.GONE);
							linear_etsit.setVisibility(View.VISIBLE);
						}
						else {
							if (playing) {
								_updateGame();
							}
						}
					}
				});
			}
		};
		_timer.schedule(deltaTime, 5);
	}
	
	
	private void _addPipes() {
		// A pair needs two ids, so reuse waits until at least two pipes are off screen.
		if (offscreen.size() > 1) {
			// Reuse the first two off-screen pipes as a new top/bottom pair
			moving = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The first off-screen id becomes the top pipe and the second, kept in
							// pipeId, becomes the bottom. The rest of the list is dropped and
							// collected again on the next spawn.
							pipeId = offscreen.get(0);
							ImageView img = (ImageView) findViewById((int)(pipeId));
							pipeId = offscreen.get(1);
							_resetPipes(img);
							offscreen.clear();
						}
					});
				}
			};
			_timer.schedule(moving, 5);
		}
		else {
			// The first pair gets ids 0 and 1, the next 2 and 3, matching their indexes in pipes.
			final ImageView pipeN = new ImageView(this);
			pipeN.setId((int)pipeCount);
			pipeN.setTag("top");
			pipeN.setLayoutParams(new LinearLayout.LayoutParams((int)(pipeWidth), (int)(pipeHeight)));
			pipeN.setImageResource(R.drawable.pipe_n);
			pipeN.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// New views are added to play_screen, and _resetPipes positions them 5 ms later.
			play_screen.addView(pipeN);
			pipes.add(pipeCount);
			pipeCount++;
			final ImageView pipeS = new ImageView(this);
			pipeS.setId((int)pipeCount);
			pipeS.setTag("btm");
			pipeS.setLayoutParams(new LinearLayout.LayoutParams((int)(pipeWidth), (int)(pipeHeight)));
			pipeS.setImageResource(R.drawable.pipe_s);
			pipeS.setScaleType(ImageView.ScaleType.FIT_CENTER);
			play_screen.addView(pipeS);
			// pipeId must hold the bottom pipe's id before _resetPipes runs, because _resetPipes
			// positions that view as the lower half.
			pipeId = pipeCount;
			pipes.add(pipeCount);
			pipeCount++;
			moving = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_resetPipes(pipeN);
							
						}
					});
				}
			};
			_timer.schedule(moving, 5);
		}
	}
	
	
	private void _movePipes2() {
		for(int _index = 0; _index < pipes.size(); _index++) {
			ImageView img = (ImageView) findViewById(_index);
			// Each pipe moves speed px left, so 7 px per step at the start.
			img.setX((float)(img.getX() - speed));
		}
		_checkCollisions();
	}
	
	
	private void _resetPipes(final ImageView _pipe) {
		
		// With the example sizes pipeY lies between 350 and 1150; the top pipe is placed so its
		// bottom edge is at pipeY, and the bottom pipe starts pipeGap lower.
		pipeY = SketchwareUtil.getRandom((int)(pipeGap - birdHeight), (int)(yCenter + birdHeight));
		minY = pipeY - pipeHeight;
		_pipe.setX((float)rightBound);
		_pipe.setY((float)minY);
		maxY = pipeY + pipeGap;
		
		// pipeId holds the id of the bottom pipe paired with _pipe
		ImageView img = (ImageView) findViewById((int)(pipeId));
		img.setX(_pipe.getX());
		img.setY((float)maxY);
		// Placing a pair also moves all pipes and runs the collision check, which keeps the tick
		// chain going.
		_movePipes2();
	}
	
	
	private void _checkOffscreen() {
		if (pipes.size() != 0) {
			pipeNum = 0;
			for(int _index = 0; _index < pipes.size(); _index++) {
				ImageView img = (ImageView) findViewById((int)pipeNum);
				pipeX = img.getX() + pipeWidth;
				// A pipe is off screen once its right edge is left of -50 px.
				if (pipeX < -50) {
					offscreen.add(pipeNum);
				}
				pipeNum++;
			}
			// Both branches schedule _addPipes 5 ms later; with no pipes it creates the first
			// pair.
			deltaTime = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_addPipes();
						}
					});
				}
			};
			_timer.schedule(deltaTime, 5);
		}
		else {
			deltaTime = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_addPipes();
						}
					});
				}
			};
			_timer.schedule(deltaTime, 5);
		}
	}
	
	
	private void _reStart() {
		bird.getLayoutParams().width = (int)(birdWidth);
		bird.getLayoutParams().height = (int)(birdHeight);
		bird.requestLayout();
		// The sprite starts at x = pipeGap with its bottom edge on yCenter.
		bird.setX((float)pipeGap);
		bird.setY((float)(yCenter - birdHeight));
		for(int _index = 0; _index < pipes.size(); _index++) {
			ImageView img = (ImageView) findViewById(_index);
			// Parked pipes have their right edge at -58, past the -50 limit, so the next
			// off-screen check offers them all for reuse.
			img.setX((float)(-pipeWidth) - 58);
		}
		score = 0;
		// Clearing velocity and cooldown means a new round starts at rest and can flap on its
		// first tick.
		yVel = 0;
		jump = 0;
		dead.setVisibility(View.INVISIBLE);
		textview1.setText(String.valueOf((long)(score)));
		bird.setRotation(0);
	}
	
	
	private void _personage() {
		// An empty skin path uses the default drawable; any other value is decoded from that path
		// with 1024 by 1024 bounds.
		if (skinl.getString("skinl", "").equals("")) {
			bird.setImageResource(R.drawable.background_2);
		}
		else {
			bird.setImageBitmap(FileUtil.decodeSampleBitmapFromPath(skinl.getString("skinl", ""), 1024, 1024));
		}
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Both ends are included: with 3 and 5, nextInt(3) gives 0 to 2, shifted to 3 to 5.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Only positions whose value is checked are returned, as doubles.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts a dp value to pixels with the display density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
