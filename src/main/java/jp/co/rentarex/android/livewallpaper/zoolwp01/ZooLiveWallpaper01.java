/*
 * Defines the wallpaper service that the system starts: it logs its own lifecycle and builds a new
 * engine for each onCreateEngine call, passing itself and its Resources. The class also holds the
 * zoo scene's data. That data is resource id tables for twelve animals with two scenes each, the
 * names of those animals, and per-animal screen coordinates. Static bitmap, drawable and sprite
 * slots start out null, and nothing in this class assigns them. The framework calls onCreate
 * first, then onCreateEngine one or more times, and onDestroy last.
 */
package jp.co.rentarex.android.livewallpaper.zoolwp01;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import jp.co.a.a.a.animation.data.AnimationSequence;
import jp.co.a.a.a.debug.DebugLog;

/**
 * Static fields are shared by every instance of the service in the process, while instance fields
 * exist once per service object and so once for all engines it creates.
 */
public class ZooLiveWallpaper01 extends WallpaperService {

	/**
	 * These start at zero when the class loads and, being static, keep their values while the
	 * class stays loaded, even across service restarts.
	 */
	static long lastFrameTime = 0;
	static int fps = 0;

	/**
	 * Stays null in this class; onCreateEngine calls getResources() directly rather than reading
	 * this field.
	 */
	static Resources resources = null;

	/**
	 * Created during class initialization, so it binds to the Looper of the thread that first
	 * touches the class; a thread without a Looper would make the class fail to initialize.
	 */
	static final Handler handler = new Handler();

	/**
	 * These arrays stay null until allocated elsewhere, so any reader must check for null or run
	 * after allocation.
	 */
	static Bitmap[][] animalBitmapFrames;
	static BitmapDrawable[][] animalDrawableFrames;
	static boolean[] scenePlaying;
	static Bitmap backgroundBitmap;
	static Bitmap moreAppBitmap;
	static Bitmap signBitmap;
	static Bitmap[] signBitmaps;
	static BitmapDrawable[] signDrawables;
	static Bitmap[][] cloudBitmaps;
	static BitmapDrawable[][] cloudDrawables;
	static BitmapDrawable backgroundDrawable;
	static BitmapDrawable moreAppDrawable;
	static BitmapDrawable signDrawable;

	static int state;
	static int nextState;

	/**
	 * One row per animal, in the same index order as animalNames; rows are jagged (two to six
	 * ids), so loops must use each row's own length.
	 */
	static final int[][] animalFrameResourceIds = {
		{
			R.drawable.mon_iwa,
			R.drawable.monkey1_1_1,
			R.drawable.monkey1_2_1,
			R.drawable.mon_saku,
		},
		{
			R.drawable.fla_ike,
			R.drawable.flamingo1_1_1,
			R.drawable.flamingo1_2_1,
			R.drawable.fla_kanban,
			R.drawable.fla_saku,
		},
		{
			R.drawable.gir_ki,
			R.drawable.giraffe1_1,
			R.drawable.gir_saku,
		},
		{
			R.drawable.gorilla1_1,
			R.drawable.gor_saku,
		},
		{
			R.drawable.hip_ike,
			R.drawable.hippopotamus1_1,
			R.drawable.hip_saku,
		},
		{
			R.drawable.koa_ki,
			R.drawable.koa_kanban,
			R.drawable.kokoala1_1,
			R.drawable.oyakoala1_1_1,
			R.drawable.oyakoala1_2_1,
			R.drawable.koa_saku,
		},
		{
			R.drawable.pen_yukiyama,
			R.drawable.penguin1_1_1,
			R.drawable.penguin1_2_1,
		},
		{
			R.drawable.whi_kanban,
			R.drawable.whi_saku,
			R.drawable.whitebear1_1,
		},
		{
			R.drawable.tig_kanban,
			R.drawable.tig_saku,
			R.drawable.tiger1_1,
		},
		{
			R.drawable.lion1_1,
			R.drawable.lio_kanban,
			R.drawable.lio_saku,
		},
		{
			R.drawable.ele_ki,
			R.drawable.elephant1_1_1,
			R.drawable.elephant1_2_1,
			R.drawable.ele_saku,
		},
		{
			R.drawable.pan_kanban,
			R.drawable.pan_sasa,
			R.drawable.panda1_1,
			R.drawable.pan_saku,
		},
	};

	/**
	 * Indexed as [animal][scene][frame]: twelve animals, each with exactly two scenes, in the same
	 * order as animalNames. Scene lengths vary, for example monkey has 9 ids in scene 0 and 13 in
	 * scene 1, so no fixed frame count applies. Some ids appear in several scenes, such as mon_iwa
	 * in both monkey scenes.
	 */
	static final int[][][] animalSceneResourceIds = {

		// monkey(0)
		{
			{
				R.drawable.mon_hukidasi01,
				R.drawable.mon_iwa,
				R.drawable.monkey1_1_1,
				R.drawable.monkey1_1_2,
				R.drawable.monkey1_1_3,
				R.drawable.monkey1_2_1,
				R.drawable.monkey1_2_2,
				R.drawable.monkey1_2_3,
				R.drawable.mon_saku,
			},
			{
				R.drawable.monkey2_2_1,
				R.drawable.monkey2_2_2,
				R.drawable.monkey2_2_3,
				R.drawable.monkey2_2_4,
				R.drawable.monkey2_2_5,
				R.drawable.mon_hukidasi02,
				R.drawable.mon_iwa,
				R.drawable.monkey2_1_1,
				R.drawable.monkey2_1_2,
				R.drawable.monkey2_1_3,
				R.drawable.monkey2_1_4,
				R.drawable.monkey2_1_5,
				R.drawable.mon_saku,
			},
		},

		// flamingo(1)
		{
			{
				R.drawable.fla_ike,
				R.drawable.fla_kanban,
				R.drawable.flamingo1_1_1,
				R.drawable.flamingo1_1_2,
				R.drawable.flamingo1_1_3,
				R.drawable.flamingo1_2_1,
				R.drawable.flamingo1_2_2,
				R.drawable.flamingo1_2_3,
				R.drawable.fla_hukidasi01,
				R.drawable.fla_saku,
			},
			{
				R.drawable.fla_ike,
				R.drawable.fla_kanban,
				R.drawable.flamingo2_1_1,
				R.drawable.flamingo2_1_2,
				R.drawable.flamingo2_1_3,
				R.drawable.flamingo2_2_1,
				R.drawable.flamingo2_2_2,
				R.drawable.flamingo2_2_3,
				R.drawable.fla_hukidasi02,
				R.drawable.fla_saku,
			},
		},

		// giraffe(2)
		{
			{
				R.drawable.gir_ki,
				R.drawable.giraffe1_1,
				R.drawable.giraffe1_2,
				R.drawable.giraffe1_3,
				R.drawable.giraffe1_4,
				R.drawable.giraffe1_5,
				R.drawable.gir_hukidasi01,
				R.drawable.gir_saku,
			},
			{
				R.drawable.gir_ki,
				R.drawable.giraffe2_1,
				R.drawable.giraffe2_2,
				R.drawable.giraffe2_3,
				R.drawable.giraffe2_4,
				R.drawable.gir_hukidasi02,
				R.drawable.gir_saku,
			},
		},

		// gorilla(3)
		{
			{
				R.drawable.gorilla1_1,
				R.drawable.gorilla1_2,
				R.drawable.gorilla1_3,
				R.drawable.gorilla1_4,
				R.drawable.gorilla1_5,
				R.drawable.gor_hukidasi01,
				R.drawable.gor_saku,
			},
			{
				R.drawable.gorilla2_1,
				R.drawable.gorilla2_2,
				R.drawable.gorilla2_3,
				R.drawable.gorilla2_4,
				R.drawable.gor_hukidasi02,
				R.drawable.gor_saku,
			},
		},

		// hippo(4)
		{
			{
				R.drawable.hip_ike,
				R.drawable.hippopotamus1_1,
				R.drawable.hippopotamus1_2,
				R.drawable.hippopotamus1_3,
				R.drawable.hip_hukidasi01,
				R.drawable.hip_saku,
			},
			{
				R.drawable.hip_ike,
				R.drawable.hippopotamus2_1,
				R.drawable.hippopotamus2_2,
				R.drawable.hippopotamus2_3,
				R.drawable.hip_hukidasi02,
				R.drawable.hip_saku,
			},
		},

		// koala(5)
		{
			{
				R.drawable.koa_hukidasi01,
				R.drawable.koa_kanban,
				R.drawable.koa_ki,
				R.drawable.kokoala1_1,
				R.drawable.kokoala1_2,
				R.drawable.kokoala1_3,
				R.drawable.kokoala1_4,
				R.drawable.oyakoala1_1_1,
				R.drawable.oyakoala1_1_2,
				R.drawable.oyakoala1_2_1,
				R.drawable.oyakoala1_2_2,
				R.drawable.koa_saku,
			},
			{
				R.drawable.koa_hukidasi02,
				R.drawable.koa_kanban,
				R.drawable.koa_ki,
				R.drawable.kokoala2_1,
				R.drawable.kokoala2_2,
				R.drawable.kokoala2_3,
				R.drawable.kokoala2_4,
				R.drawable.oyakoala2_1_1,
				R.drawable.oyakoala2_1_2,
				R.drawable.oyakoala2_1_3,
				R.drawable.oyakoala2_2_1,
				R.drawable.oyakoala2_2_2,
				R.drawable.koa_saku,
			},
		},

		// penguin(6)
		{
			{
				R.drawable.mizu1,
				R.drawable.mizu2,
				R.drawable.mizu3,
				R.drawable.pen_hukidasi01,
				R.drawable.pen_yukiyama,
				R.drawable.penguin1_1_1,
				R.drawable.penguin1_1_2,
				R.drawable.penguin1_1_3,
				R.drawable.penguin1_1_4,
				R.drawable.penguin1_1_5,
				R.drawable.penguin1_1_6,
				R.drawable.penguin1_1_7,
				R.drawable.penguin1_1_8,
				R.drawable.penguin1_1_9,
				R.drawable.penguin1_2_1,
				R.drawable.penguin1_2_2,
				R.drawable.penguin1_2_3,
				R.drawable.penguin1_2_4,
				R.drawable.penguin1_2_5,
			},
			{
				R.drawable.pen_hukidasi02,
				R.drawable.pen_yukiyama,
				R.drawable.penguin2_1_1,
				R.drawable.penguin2_1_2,
				R.drawable.penguin2_1_3,
				R.drawable.penguin2_2_1,
				R.drawable.penguin2_2_2,
				R.drawable.penguin2_2_3,
			},
		},

		// bear(7)
		{
			{
				R.drawable.whi_hukidasi,
				R.drawable.whi_kanban,
				R.drawable.whi_saku,
				R.drawable.whitebear1_1,
				R.drawable.whitebear1_2,
				R.drawable.whitebear1_3,
				R.drawable.whitebear1_4,
				R.drawable.whitebear1_5,
				R.drawable.whitebear1_6,
			},
			{
				R.drawable.whi_hukidasi02,
				R.drawable.whi_saku,
				R.drawable.whi_kanban,
				R.drawable.whitebear2_1,
				R.drawable.whitebear2_2,
				R.drawable.whitebear2_3,
				R.drawable.whitebear2_4,
				R.drawable.whitebear2_5,
			},
		},

		// tiger(8)
		{
			{
				R.drawable.tig_hukidasi01,
				R.drawable.tig_kanban,
				R.drawable.tig_saku,
				R.drawable.tiger1_1,
				R.drawable.tiger1_2,
				R.drawable.tiger1_3,
			},
			{
				R.drawable.tig_hukidasi02,
				R.drawable.tig_kanban,
				R.drawable.tig_saku,
				R.drawable.tiger2_1,
				R.drawable.tiger2_2,
				R.drawable.tiger2_3,
				R.drawable.tiger2_4,
				R.drawable.tiger2_5,
				R.drawable.tiger2_6,
			},
		},

		// lion(9)
		{
			{
				R.drawable.lion1_1,
				R.drawable.lion1_2,
				R.drawable.lion1_3,
				R.drawable.lion1_4,
				R.drawable.lion1_5,
				R.drawable.lio_hukidasi01,
				R.drawable.lio_kanban,
				R.drawable.lio_saku,
			},
			{
				R.drawable.lion2_1,
				R.drawable.lion2_2,
				R.drawable.lion2_3,
				R.drawable.lion2_4,
				R.drawable.lion2_5,
				R.drawable.lion2_6,
				R.drawable.lio_hukidasi02,
				R.drawable.lio_kanban,
				R.drawable.lio_saku,
			},
		},

		// elephant(10)
		{
			{
				R.drawable.ele_ki,
				R.drawable.elephant1_1_1,
				R.drawable.elephant1_1_2,
				R.drawable.elephant1_1_3,
				R.drawable.elephant1_1_4,
				R.drawable.elephant1_1_5,
				R.drawable.elephant1_2_1,
				R.drawable.elephant1_2_2,
				R.drawable.elephant1_2_3,
				R.drawable.elephant1_2_4,
				R.drawable.elephant1_2_5,
				R.drawable.ele_hukidasi01,
				R.drawable.ele_saku,
			},
			{
				R.drawable.ele_ki,
				R.drawable.elephant2_1_1,
				R.drawable.elephant2_1_2,
				R.drawable.elephant2_1_3,
				R.drawable.elephant2_2_1,
				R.drawable.elephant2_2_2,
				R.drawable.elephant2_2_3,
				R.drawable.ele_hukidasi02,
				R.drawable.ele_saku,
			},
		},

		// panda(11)
		{
			{
				R.drawable.pan_hukidasi01,
				R.drawable.pan_kanban,
				R.drawable.pan_sasa,
				R.drawable.panda1_1,
				R.drawable.panda1_2,
				R.drawable.panda1_3,
				R.drawable.panda1_4,
				R.drawable.pan_saku,
			},
			{
				R.drawable.pan_hukidasi02,
				R.drawable.pan_kanban,
				R.drawable.pan_sasa,
				R.drawable.panda2_1,
				R.drawable.panda2_2,
				R.drawable.panda2_3,
				R.drawable.panda2_4,
				R.drawable.pan_saku,
			},
		},
	};

	/**
	 * Array position is the animal index used by every per-animal table here, from monkey at 0 to
	 * panda at 11.
	 */
	static final String[] animalNames = {
		"monkey",
		"flamingo",
		"giraffe",
		"gorilla",
		"hippo",
		"koala",
		"penguin",
		"bear",
		"tiger",
		"lion",
		"elephant",
		"panda",
	};

	/**
	 * Two names per animal, one per scene, matching the two scenes in animalSceneResourceIds.
	 */
	static final String[][] animalImageNames = {
		{ "monkey01", "monkey02", },
		{ "flamingo01", "flamingo02", },
		{ "giraffe01", "giraffe02", },
		{ "gorilla01", "gorilla02", },
		{ "hippo01", "hippo02", },
		{ "koala01", "koala02", },
		{ "penguin01", "penguin02", },
		{ "bear01", "bear02", },
		{ "tiger01", "tiger02", },
		{ "lion01", "lion02", },
		{ "elephant01", "elephant02", },
		{ "panda01", "panda02", },
	};
	/**
	 * Holds three names, while cloudResourceIds holds four rows.
	 */
	static final String[] cloudImageNames = {
		"kumo01",
		"kumo02",
		"kumo03",
	};

	/**
	 * Six ids in a flat array: the frames of the signboard animation.
	 */
	static final int[] signResourceIds = {
		R.drawable.kanban1,
		R.drawable.kanban2,
		R.drawable.kanban3,
		R.drawable.taiyou1,
		R.drawable.taiyou2,
		R.drawable.taiyou3,
	};
	/**
	 * Four rows of one id each, one per cloud image.
	 */
	static final int[][] cloudResourceIds = {
		{ R.drawable.kumo1, },
		{ R.drawable.kumo2, },
		{ R.drawable.kumo3, },
		{ R.drawable.kumo4, },
	};

	static AnimationSequence[] animalSequences = null;

	static boolean tapped = false;
	/**
	 * Both start at 99999, far above any coordinate in this class's tables (the largest is 1120).
	 */
	static float tapX = 99999;
	static float tapY = 99999;

	Intent intent;

	int layoutShiftX;

	AnimationSequence signSequence;
	AnimationSequence[] cloudSequences;

	/**
	 * Per-animal start coordinates, indexed like animalNames.
	 */
	int[] animalStartX = { 310, 590, 965, 200, 800, 270, 855, 745, 475, 460, 540, 840, };
	int[] animalStartY = { 300, 320, 240, 400, 270, 570, 410, 450, 290, 420, 570, 590, };

	/**
	 * Per-animal end coordinates. In every entry the end exceeds the start, so each index spans a
	 * rectangle; monkey (0) covers 310–445 by 300–390, which is 135 wide and 90 tall.
	 */
	int[] animalEndX = { 445, 710, 1100, 340, 910, 440, 960, 845, 560, 570, 740, 1055, };
	int[] animalEndY = { 390, 460,  435,  530, 400, 720, 550, 560, 390, 550, 710,  740, };

	/**
	 * Easing divisors: each frame, the foreground moves a twelfth and the background a quarter of
	 * the way toward scrollOffset.
	 */
	int foregroundEasing = 12;
	int backgroundEasing = 4;

	float scrollOffset = 0.0f;
	int backgroundX = 0;
	int foregroundX = 0;
	int backgroundY = 0;

	/**
	 * At 190, this lies below every cloudY (the largest is 95) and above every animalStartY (the
	 * smallest is 240).
	 */
	int horizonY = 190;
	int backgroundScrollX = 0;
	int foregroundScrollX = 0;

	/**
	 * Seven parallel x/y pairs, where the clouds are drawn; index 0 is (30, 90).
	 */
	int[] cloudX = { 30, 200, 400, 570, 840, 980, 1120, };
	int[] cloudY = { 90,  50,  95,  40,  40,  90,   30, };

	/**
	 * Where each animal's animation is drawn, indexed like animalNames; for monkey (0) it is
	 * (330, 370).
	 */
	int[] animalX = { 330, 590, 930, 170, 720, 255, 710, 720, 460, 450, 480, 850, };
	int[] animalY = { 370, 440, 390, 500, 300, 700, 500, 520, 355, 530, 680, 690, };

	float scaleX = 0;
	float scaleY = 0;

	/**
	 * Logs a banner before delegating to the framework's own creation step.
	 */
	@Override
	public void onCreate() {
		DebugLog.logDebug("");
		DebugLog.logDebug("--------------------------");
		DebugLog.logDebug("WallpaperService : onCreate()");
		DebugLog.logDebug("--------------------------");

		super.onCreate();
	}

	/**
	 * Logs a banner, then lets the framework finish teardown; the static fields keep their
	 * contents afterwards.
	 */
	@Override
	public void onDestroy() {
		DebugLog.logDebug("");
		DebugLog.logDebug("--------------------------");
		DebugLog.logDebug("WallpaperService : onDestroy()");
		DebugLog.logDebug("--------------------------");

		super.onDestroy();
	}

	/**
	 * Called by the framework whenever it needs a drawing engine, possibly several times, for
	 * example once for a preview and once for the active wallpaper.
	 */
	@Override
	public Engine onCreateEngine() {
		DebugLog.logDebug("");
		DebugLog.logDebug("--------------------------");
		DebugLog.logDebug("WallpaperService : onCreateEngine()");
		DebugLog.logDebug("--------------------------");

		// Each call returns a fresh engine, but all of them receive this same service object and
		// its Resources, so they share its instance fields as well as the static ones.
		return new LiveWallpaperEngine(this, getResources());
	}
}
