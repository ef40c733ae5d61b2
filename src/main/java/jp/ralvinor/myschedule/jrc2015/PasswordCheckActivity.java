/*
 * Shows the PasswordChecker dialog on launch with neither a 演題 id nor an id list, as the startup
 * check.
 */
package jp.ralvinor.myschedule.jrc2015;

import android.app.Activity;
import android.os.Bundle;

import jp.ralvinor.myschedule.jrc2015.util.PasswordChecker;

/**
 * 起動時のパスワード確認(スキップするとトップ画面へ進み、抄録は開けないまま)
 */
public class PasswordCheckActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new PasswordChecker(this, null, null).showPasswordCheckDialog();
	}
}
