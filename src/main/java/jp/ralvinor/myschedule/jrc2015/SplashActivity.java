/*
 * Applies the saved language, then immediately starts PasswordCheckActivity and finishes itself,
 * so no splash screen is drawn. splashHandler runs the same forwarding step, and onDestroy removes
 * it from Handler_ if one is set.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import jp.ralvinor.myschedule.jrc2015.util.ResourceConverter;

/**
 * スプラッシュアクティビティ
 */
public class SplashActivity extends Activity {

	private static final boolean IS_SPLASH = false;	// スプラッシュを表示するかどうか
	
	Handler Handler_ = null;	// ハンドラ
	splashHandler Runnable_ = null;


	/**
	 * 生成処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 言語設定
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// パスワードチェックアクティビティの起動
		doPasswordCheckActivity();
	}


	/**
	 * 破棄処理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (Runnable_ != null) {
			// Removes any pending run so forwarding cannot happen after the activity is destroyed.
			Handler_.removeCallbacks(Runnable_);
		}
	}


	/**
	 * パスワードチェックアクティビティ起動処理
	 */
	private void doPasswordCheckActivity() {
		
		// インテントオブジェクトを生成
		final Intent intent = new Intent(getApplication(), PasswordCheckActivity.class);
		// 次画面のアクティビティ起動
		this.startActivity(intent);
		// Finishing takes this activity off the back stack, so pressing back on the next screen
		// does not return here.
		finish();
	}


	//! リソース画像→コンバートbitmap(メモリ使用量軽減処理仕様)
	private BitmapDrawable
	getToReduceDrawable( int iRes )
	{

		// Decodes with RGB_565 (two bytes per pixel instead of four for ARGB_8888), purgeable
		// pixels and a low target density, which lowers the bitmap's memory use.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inScreenDensity = DisplayMetrics.DENSITY_LOW;
		Bitmap bmp = BitmapFactory.decodeResource( getResources(), iRes, opt );

		return( new BitmapDrawable ( bmp ) );
	}


	/**
	 * スプラッシュハンドラ
	 */
	class splashHandler implements Runnable {
		public void run() {
			// パスワードチェックアクティビティの起動
			doPasswordCheckActivity();
		}
	}

}
