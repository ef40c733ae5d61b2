/*
 * Holds screen helpers for the header home icon, the bookmark button's margins, text and colors, a
 * registered-or-deleted toast, and the icon image folder that is filled from assets on first use.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.ralvinor.myschedule.jrc2015.util.ResourceConverter;

/**
 * 画面共通のボタン・画像・トースト
 */
public class MyResources {

	/**
	 * ヘッダのホームアイコンでトップ画面へ戻る
	 */
	public static void setHomeIconClick(final Activity activity, ImageView icon) {
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instance, removing
				// the screens above it, instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
				activity.finish();
			}
		});
	}

	/**
	 * マイリストボタン左右の余白を画面幅に合わせる
	 */
	public static void adjustMylistButtonByScreen(Context context, ImageView dummy1, ImageView dummy2) {
		// Each spacer gets a twentieth of the screen width, e.g. 1080 pixels gives 54.
		int margin = context.getResources().getDisplayMetrics().widthPixels / 20;
		dummy1.setMinimumWidth(margin);
		dummy2.setMinimumWidth(margin);
	}

	/**
	 * マイリストボタンの表示(0:「解除」、1:「登録」)
	 */
	public static void setMyListBtnImageText(Activity activity, Button button, int mode) {
		// Mode 0 shows the delete text; any other value shows the add text.
		button.setText(ResourceConverter.convertId(mode == 0 ? R.string.ja_mylistDel : R.string.ja_mylistAdd));
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(mode == 0 ? Color.rgb(0x75, 0x75, 0x75) : Color.rgb(0x2E, 0x7D, 0x32));
	}

	/**
	 * 登録・解除したことをトーストで表示する
	 */
	public static void showRegDelToast(Context context, boolean isRegistered) {
		Toast.makeText(context, ResourceConverter.convertId(isRegistered ? R.string.ja_registered : R.string.ja_deleted), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 一覧のアイコン画像のフォルダ(初回にアセットの img からコピーする)
	 */
	public static String getImgPath(Context context) {
		File dir = new File(context.getFilesDir(), "img");
		// Copying runs only on the call that creates the folder; once it exists, later calls
		// return its path without copying.
		if (!dir.exists() && dir.mkdirs()) {
			try {
				for (String name : context.getAssets().list("img")) {
					InputStream in = context.getAssets().open("img/" + name);
					OutputStream out = new FileOutputStream(new File(dir, name));
					byte[] buf = new byte[4096];
					// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
				}
			} catch (IOException e) {
				// An IOException stops the copy and is logged, and the folder path is still
				// returned.
				Log.w("MySchedule", e.getMessage());
			}
		}
		return dir.getPath();
	}
}
