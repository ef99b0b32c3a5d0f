/*
 * Runs a page bundled in the app's assets inside a full-screen WebView, hides the system bars, and
 * tells the page through JavaScript when the window gains or loses focus. onCreate calls
 * SetActivity, which applies the cutout and immersive settings on Android P and later before
 * setting the layout. SetWebview then configures the WebView and loads index.html.
 * WebViewController cancels navigation to any URL outside the assets. The back key opens an exit
 * dialog, and its confirming button ends the process.
 */
package com.elrivex.shyz;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetActivity();
	}

	private void HideUI(){
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Lets content extend into the display-cutout area along the short edges. This field
			// exists only from API 28, so SetActivity calls HideUI only on P or later.
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);

			int systemUi = View.SYSTEM_UI_FLAG_LAYOUT_STABLE //保持稳定，不下移
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN//activity大小
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION//隐藏虚拟按键
					| View.SYSTEM_UI_FLAG_FULLSCREEN//隐藏状态栏
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(systemUi);
		}catch (Exception e){}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		try {
			View decorView = getWindow().getDecorView();
			super.onWindowFocusChanged(hasFocus);
			// Reapplies HideUI's bar-hiding flags each time the window regains focus, then calls
			// the page's GetFocus function. Losing focus calls LostFocus instead.
			if (hasFocus) {
				int systemUi = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				decorView.setSystemUiVisibility(systemUi);
				webView.loadUrl("javascript:GetFocus()");
			}else {
				webView.loadUrl("javascript:LostFocus()");
			}
		}catch (Exception e){}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it, so the activity is not finished by default
		// and the dialog decides instead.
		boolean rv = true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			createAlert();
		}else {
			rv = super.onKeyDown(keyCode, event);
		}
		return rv;
	}


	private void SetActivity(){
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				HideUI();
			}

			setContentView(R.layout.activity_main);
			SetWebview();
		} catch (Exception e) {}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void SetWebview(){

		webView = findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewController());
		WebSettings webSettings = webView.getSettings();
		String version = "";
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// For example, model "Pixel 5" on release "13" gives "Pixel 5_V_13", which is only printed
		// to standard output.
		version += Build.MODEL+"_V_";
		version += Build.VERSION.RELEASE;

		System.out.println(version);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

				webSettings.setJavaScriptEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setAllowFileAccessFromFileURLs(true);
				webSettings.setDatabaseEnabled(true);
				webSettings.setMediaPlaybackRequiresUserGesture(false);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setBuiltInZoomControls(false);
				webSettings.setSupportZoom(false);
				webSettings.setDisplayZoomControls(false);

				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.loadUrl("file:///android_asset/index.html");

	}


	class WebViewController extends WebViewClient {

		// Ad calls and anything outside the bundled assets are not loaded
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

			String url = null;
			boolean blocked = false;
			try {
				url = request.getUrl().toString();
			}catch (Exception e){

			}
			if (url.contains("SetAD") ||url.contains("CheckAD")||url.contains("ShowAD")){
				blocked=true;
			} else if (!url.contains("file:///android_asset/")){
				blocked=true;
			}

			return blocked;
		}
	}
	public void createAlert(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("退出游戏");
		alertDialog.setMessage("您是要退出游戏吗？");
		// The positive button "否" (no) has no listener, so it only dismisses the dialog. The exit
		// action sits on the negative button "是" (yes).
		alertDialog.setPositiveButton("否", null);
		alertDialog.setNegativeButton("是", new ExitConfirmListener());
		alertDialog.show();
	}

	class ExitConfirmListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Ends the whole process rather than only finishing this activity.
			System.exit(0);

		}


	}

}
