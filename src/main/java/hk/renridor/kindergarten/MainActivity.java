/*
 * Hosts a WebView app shell behind an animated splash screen. onCreate runs root checks, measures
 * the screen and restores the saved language and font size from the "kindergarten2022"
 * preferences. It then sizes and fades in the splash views and, if mobile or Wi-Fi is connected,
 * loads the Chinese or English menu page. The splash fade-out starts once, and only after both a
 * five-second timer (timerFinished) and a finished page load (pageLoaded) have happened, whichever
 * comes last. The WebViewClient saves language and font-size choices seen in navigated URLs and
 * sends custom-scheme, phone, mail and map links to other apps.
 */
package hk.renridor.kindergarten;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

public class MainActivity extends AppCompatActivity {
	
	/**
	 * Assigned in onCreate after the splash timer starts; the timer and animation callbacks only
	 * use it once it is set.
	 */
	WebView webView;
	
	RelativeLayout splashLayout;
	RecyclingImageView imageTop, imageBottom;
	LinearLayout buttonBar;
	RecyclingImageView imageMiddle, imageLower, imageLowest, imageFooter;
	Animation splashFadeOut;
	
	/**
	 * Time of the last back press that showed the quit toast; starting at 0 means the first press
	 * always shows it.
	 */
	private long lastBackPressTime = 0;
	/**
	 * "hk" selects mainmenu_ch.php and any other value the English page; restored from the "lang"
	 * preference and rewritten when a menu page is navigated to.
	 */
	String language = "hk";
	/**
	 * Sent as the fsize query parameter of the menu URL and saved under the "fsize" preference.
	 */
	String fontSize = "medium";

	/**
	 * contentHeight is the screen height minus the status bar; every splash size and margin below
	 * is a fraction of it.
	 */
	public int screenWidth = 0, screenHeight = 0, contentHeight = 0;
	
	/**
	 * Last finished page whose URL contains the app host; the back key reloads it. Stays empty
	 * until such a page finishes.
	 */
	String homeUrl = "";
	
	/**
	 * Two readiness flags: the fade-out begins only when both are true. animationStarted makes
	 * sure the timer path and the page-load path start it only once between them.
	 */
	boolean timerFinished = false;
	boolean pageLoaded = false;
	boolean animationStarted = false;

    // installer package, e.g. com.android.vending (Google Play) or com.huawei.appmarket (Huawei App Gallery)
    private static String getInstallerName(Context context) {
    	// getInstallerPackageName may return null when no installer is recorded, which the caller
    	// checks; any exception gives an empty string instead.
    	try {
    		String pname = context.getPackageName();
    		return context.getPackageManager().getInstallerPackageName(pname);
    	}
        catch(Exception ex) {
        }
    	return "";
	}

	/**
	 * Returns true at the first root indicator found, checking in this order: a test-keys build
	 * tag, Superuser.apk, an executable su, the magisk package, busybox on the path, then SuperSU
	 * among installed apps. A probe that throws is treated as finding nothing.
	 */
	public static boolean isRooted(Context context) {
        // get from build info
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        // check if /system/app/Superuser.apk is present
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e1) {
            // ignore
        }
        // check if an executable /system/xbin/su is present
        try {
            File file = new File("/system/xbin/su");
            if (file.exists() && file.canExecute()) {
                return true;
            }
        } catch (Exception e1) {
            // ignore
        }
        // check if magisk is installed
        try {
			// getPackageInfo throws when the package is not installed, so the return below only
			// runs when it is present.
			context.getPackageManager().getPackageInfo("com.topjohnwu.magisk", PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
            // ignore
        }

        // check if busybox can be found
        java.lang.Process process = null;
        try {
        	// Any output line from which means busybox was found; if the which binary cannot be
        	// run, exec throws and this probe is skipped.
        	process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "busybox" });     	
        	BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        	if (reader.readLine() != null)
        	    return true;
        		reader.close();
        		process.waitFor();
        } catch (Exception e) {
        } finally {
        	// closes the streams and ends the process on every path
        	if (process != null) process.destroy();
        }

        
        // check if SuperSU is installed
        List<ApplicationInfo> packages;
	    PackageManager pm;
	    pm = context.getPackageManager();
	    // Scans every installed application and compares each package name exactly.
	    packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
	    for (ApplicationInfo packageInfo : packages) {
	        if (("eu.chainfire.supersu").equals(packageInfo.packageName)) return true;
	    }
	    
        return false;
    }
	
	public int getStatusBarHeight() {
	    int result = 0;
	    // getIdentifier returns 0 when the platform has no such dimen, so the result stays 0 and
	    // contentHeight equals the full screen height.
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = getResources().getDimensionPixelSize(resourceId);
	    } 
	    return result;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isRooted(getApplicationContext())) {
	        // The dialog cannot be cancelled with back or an outside tap; its only button finishes
	        // the activity. The rest of onCreate still runs behind it.
	        new AlertDialog.Builder(this).setTitle("Rooted").setMessage("Unable to run this app in rooted devices!").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                finish();
	            }
	        }).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).show();
        }

        getPackageName().equals("kindergarten2022");

        String installerName = getInstallerName(this);
        if (installerName != null) {
            if (installerName.compareTo("com.android.vending") == 0) {
            	// from Google play
            } 
            else if (installerName.compareTo("com.huawei.appmarket") == 0) {
            	// from Huawei Appstore
            }
        }
        
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;
		// Example: a 1920 px screen with a 72 px status bar gives contentHeight 1848.
		contentHeight = screenHeight - getStatusBarHeight();
		
		// Saved values override the field defaults before anything is built or loaded.
		SharedPreferences sh = getSharedPreferences("kindergarten2022", MODE_PRIVATE);
		language = sh.getString("lang", language);
		fontSize = sh.getString("fsize", fontSize);

        setContentView(R.layout.activity_main);
        
        splashLayout = (RelativeLayout)findViewById(R.id.layoutSplash);
        imageTop = (RecyclingImageView)findViewById(R.id.imageTop);
        imageTop.setImageResource(R.drawable.spl_tc_2022);
        // Each splash element uses its own fade-in animation resource (fadein1 to fadein7), so
        // each one's timing is set in its resource file.
        Animation fadeInAnim1 = AnimationUtils.loadAnimation(this, R.anim.fadein1);        
        imageTop.startAnimation(fadeInAnim1);
        
        imageBottom = (RecyclingImageView)findViewById(R.id.imageBottom);
        imageBottom.setImageResource(R.drawable.spl_logo_2020);
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)imageBottom.getLayoutParams();
        // With contentHeight 1848: side margins (int)(73.92) = 73 px and bottom margin
        // (int)(628.32) = 628 px.
        params.setMargins((int)(contentHeight * 0.04), 0, (int)(contentHeight * 0.04), (int)(contentHeight * 0.34)); 
        Animation fadeInAnim2 = AnimationUtils.loadAnimation(this, R.anim.fadein2);       
        imageBottom.startAnimation(fadeInAnim2);

        buttonBar = (LinearLayout)findViewById(R.id.buttonBar);
        buttonBar.setPadding(0, (int)(contentHeight * 0.09), 0, (int)(contentHeight * 0.12));
        Animation fadeInAnim5 = AnimationUtils.loadAnimation(this, R.anim.fadein5);
        buttonBar.startAnimation(fadeInAnim5);
        
        imageMiddle = (RecyclingImageView)findViewById(R.id.imageMiddle);
        imageMiddle.setImageResource(R.drawable.spl_title_2022);
        // The layout params are changed in place before the first layout pass, so the new heights
        // and margins apply when the views are first laid out.
        imageMiddle.getLayoutParams().height = (int)(contentHeight * 0.06);
        LinearLayout.LayoutParams params_im = (LinearLayout.LayoutParams)imageMiddle.getLayoutParams();
        params_im.setMargins(0, (int)(contentHeight * 0.01), 0, (int)(contentHeight * 0.01));	
        Animation fadeInAnim4 = AnimationUtils.loadAnimation(this, R.anim.fadein4);
        imageMiddle.startAnimation(fadeInAnim4);

        imageLower = (RecyclingImageView)findViewById(R.id.imageLower);
        imageLower.setImageResource(R.drawable.spl_k3_2022);
        imageLower.getLayoutParams().height = (int)(contentHeight * 0.08);
        LinearLayout.LayoutParams params_il = (LinearLayout.LayoutParams)imageLower.getLayoutParams();
        params_il.setMargins(0, (int)(contentHeight * 0.01), 0, (int)(contentHeight * 0.01));
        Animation fadeInAnim3 = AnimationUtils.loadAnimation(this, R.anim.fadein3);
        imageLower.startAnimation(fadeInAnim3);
        
        imageLowest = (RecyclingImageView)findViewById(R.id.imageLowest);
        imageLowest.setImageResource(R.drawable.spl_k2_2022);
        imageLowest.getLayoutParams().height = (int)(contentHeight * 0.045);
        android.widget.LinearLayout.LayoutParams params_ilo = (LinearLayout.LayoutParams)imageLowest.getLayoutParams();
        // The 19% bottom margin leaves space below the button bar's last image.
        params_ilo.setMargins(0, (int)(contentHeight * 0.01), 0, (int)(contentHeight * 0.19));
        Animation fadeInAnim6 = AnimationUtils.loadAnimation(this, R.anim.fadein6);
        imageLowest.startAnimation(fadeInAnim6);
        
        imageFooter = (RecyclingImageView)findViewById(R.id.imageFooter);
        imageFooter.setImageResource(R.drawable.spl_k1_2020);
        imageFooter.getLayoutParams().height = (int)(contentHeight * 0.1);
        imageFooter.setPadding(0, 0, 0, (int)(contentHeight * 0.02));        
        Animation fadeInAnim7 = AnimationUtils.loadAnimation(this, R.anim.fadein7);
        imageFooter.startAnimation(fadeInAnim7);
        
        // Started on the WebView, not on the splash layout. At its start the WebView becomes
        // visible; at its end the splash is hidden, its six images are cleared and its children
        // removed.
        splashFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		splashFadeOut.setAnimationListener(new Animation.AnimationListener() {			 
            @Override
            public void onAnimationStart(Animation animation) {
                webView.setVisibility(View.VISIBLE);
            }
            @Override
			public void onAnimationEnd(Animation animation) {     			
				splashLayout.setVisibility(View.GONE);
				
				// Release resources
				imageTop.setImageDrawable(null);
				imageBottom.setImageDrawable(null);
				imageMiddle.setImageDrawable(null);
				imageLower.setImageDrawable(null);
				imageLowest.setImageDrawable(null);				
				imageFooter.setImageDrawable(null); 

				// Removing the children detaches them, which runs each RecyclingImageView's
				// onDetachedFromWindow.
				splashLayout.removeAllViews(); 
			}
			@Override
            public void onAnimationRepeat(Animation animation) {               
            }
        });
		
		// Runs for 5000 ms with 1000 ms ticks; only onFinish matters. It and the WebViewClient
		// callbacks run on the main thread, so the flags are shared on one thread.
		new CountDownTimer(5000, 1000) {
			@Override 
		    public void onTick(long millUntilFinish) {}
			@Override 
		    public void onFinish() {	
				timerFinished = true;
				// If the page is not loaded yet, onPageFinished starts the fade-out instead.
				if (pageLoaded && !animationStarted) {
					animationStarted = true;
					webView.startAnimation(splashFadeOut);
				}
		    }
        }.start();               
        
        webView = (WebView)findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);        
        webView.getSettings().setSupportZoom(true);
        // Pages cannot read local files, and the named JavaScript interfaces are removed so page
        // scripts cannot reach them.
        webView.getSettings().setAllowFileAccess(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {           
                super.onPageFinished(view, url);	                 
                // Pages outside the app host finish without changing homeUrl.
                if (url.indexOf("kindergarten-app.example/") >= 0) homeUrl = url; // update home URL after page load
                // 0x01000000 is black with alpha 1 of 255, so the background is almost fully
                // transparent.
                view.setBackgroundColor(0x01000000);     
        		pageLoaded = true;
				if (timerFinished && !animationStarted) {
					animationStarted = true;
					webView.startAnimation(splashFadeOut);
				}                 
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // never load a page whose certificate failed validation
            }

			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {   
				
				// The choice is saved with commit, which writes synchronously, so it is stored
				// before the page loads. Example: ".../mainmenu_en.php?fsize=large" sets "en".
				if (url.indexOf("mainmenu_ch.php") > 0) {
					language = "hk";
					SharedPreferences sh = getSharedPreferences("kindergarten2022", MODE_PRIVATE);
					SharedPreferences.Editor e = sh.edit();
					e.putString("lang", language);
					e.commit();
				} else if (url.indexOf("mainmenu_en.php") > 0) {
					language = "en";
					SharedPreferences sh = getSharedPreferences("kindergarten2022", MODE_PRIVATE);
					SharedPreferences.Editor e = sh.edit();
					e.putString("lang", language);
					e.commit();
				} else if (url.indexOf("change_setting.php") > 0 && url.indexOf("fsize=") > 0) {
					if (url.indexOf("fsize=small") > 0) {
						fontSize = "small";
					} else if (url.indexOf("fsize=large") > 0) {
						fontSize = "large";
					} else if (url.indexOf("fsize=medium") > 0) {
						fontSize = "medium";
					}
					SharedPreferences sh = getSharedPreferences("kindergarten2022", MODE_PRIVATE);
					SharedPreferences.Editor e = sh.edit();
					e.putString("fsize", fontSize);
					e.commit();
				}
				
                if (url.startsWith("pop://")) { // subpage normal web, use phone browser
                	Intent intent = new Intent(Intent.ACTION_VIEW);
                	intent.setData(Uri.parse(url.replace("pop://", "http://")));
                	startActivity(intent);            	   
                } else if (url.startsWith("pops://")) { // subpage secure web, use phone browser
                	Intent intent = new Intent(Intent.ACTION_VIEW);
                	intent.setData(Uri.parse(url.replace("pops://", "https://")));
                	startActivity(intent);            	   
                } else if (url.startsWith("tel:")){ // Telephone link, use phone app
                	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                	startActivity(intent);
                } else if (url.startsWith("mailto:")){ // Email link, use phone app
                	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                	startActivity(intent);
                } else if (url.startsWith("https://maps")){ // Map link, use phone app
                	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                	startActivity(intent);
                } else if (url.startsWith("http:") || url.startsWith("https:")) { // App link, use our App
                	view.loadUrl(url);
                }
                // Returning true for every URL means the WebView never navigates on its own; only
                // the loadUrl above loads pages.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() { });
        webView.setBackgroundColor(0x01000000);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        
		// Only mobile and Wi-Fi connections are checked. If the lookup throws, networkAvailable
		// stays false and the offline dialog is shown.
		boolean networkAvailable = false;
		try {
	  		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);    		
	  		NetworkInfo mb = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	  		if (mb != null && mb.getState() == NetworkInfo.State.CONNECTED)  {
	  			networkAvailable = true;
	  		} else {
	  			NetworkInfo wf = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	  			if (wf != null && wf.getState() == NetworkInfo.State.CONNECTED) {	  			    
	  				networkAvailable = true;
	  		    }
	  		}
	  		
	  	} catch(Exception e) {
	  		e.printStackTrace();
	  	}

		if (!networkAvailable) {
	        // Network not available
	        new AlertDialog.Builder(this).setTitle(getString(R.string.offlineAlertTitle)).setMessage(getString(R.string.offlineAlertMessage))
	        .setPositiveButton(getString(R.string.offlineAlertButton), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	finish();
	            }
	        }).show();
	        // Returning here skips loading any page, so pageLoaded never becomes true and the
	        // splash fade-out never starts.
	        return;
		}
		
		// Display webpage
		if (language.equals("hk")) {
			// Example: language "hk" and fontSize "medium" load
			// ".../mainmenu_ch.php?fsize=medium".
			webView.loadUrl("https://kindergarten-app.example/app/mainmenu_ch.php?fsize=" + fontSize);
		} else {
			webView.loadUrl("https://kindergarten-app.example/app/mainmenu_en.php?fsize=" + fontSize);	
		}        
	}	
 
	@Override 	
	public void onDestroy() {
        try {
            // Calls WebView.onPause through reflection before the activity is torn down; any
            // failure, including a null webView, is ignored.
            Class.forName("android.webkit.WebView")
                 .getMethod("onPause", (Class[]) null)
                 .invoke(webView, (Object[]) null);

        } catch(Exception ignored) {        	
        }
		super.onDestroy();
	}		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a page outside the checked host reloads homeUrl. On the home page, or with no
		// page loaded, a second press within 1000 ms of the first finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Handle back key
			if (webView.getUrl() != null && webView.getUrl().indexOf("kindergarten-app.example") == -1) {
				// Return to home when pressing back key in subpage
				webView.loadUrl(homeUrl);
				return true;
			} else {
				// Home page, exit app if back key pressed twice
				if (System.currentTimeMillis() - lastBackPressTime > 1000) {
			        Toast.makeText(this, this.getString(R.string.quitApp), 500).show();
			        lastBackPressTime = System.currentTimeMillis();
			        return true;
			    } else {
			        finish();
			    }
			}	    	
	    }
	    // A second back press reaches this line after finish(), as does every other key.
	    return super.onKeyDown(keyCode, event);
	}		
	
}
