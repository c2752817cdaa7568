package com.dortavan.cancerprevent.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.callback.CheckPhoneCallback;
import com.dortavan.cancerprevent.callback.DoCallback;
import com.dortavan.cancerprevent.callback.MethordCallback;
import com.dortavan.cancerprevent.callback.VoiceCallback;
import com.dortavan.cancerprevent.dialog.MyAlertDialog;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.StudyHttpRequest;
import com.dortavan.cancerprevent.http.VolleyStringUtil;

/**
 * Static helpers of the screens: phone checks and captcha requests, file upload, image loading
 * from the file server, WebView settings, the confirm dialog and screen metrics.
 */
public class ActivityUtil {

	/**
	 * 13800000000 matches; 12800000000 (second digit 2) and 10-digit numbers do not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * A mainland mobile number: 11 digits starting with 13..19.
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * Asks whether the phone is registered. Body "true"/"false" answers registered/unregistered;
	 * with an openId the server may answer "binded", "unbinded" or "otherBinded" instead.
	 */
	public static void isRegister(String phone, RequestQueue queue,
			final CheckPhoneCallback callback, String openId) {
		Map<String, String> form = new HashMap<String, String>();
		// Without an openId the form is empty, and only the true/false answers are expected.
		if (openId != null) {
			form.put("openId", openId);
		}
		queue.add(new VolleyStringUtil(HttpRequest.isRegistered(phone),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// Order matters: "otherBinded" and "unbinded" both contain "binded", so
						// they are tested first. Any body without "true", "false" included, counts
						// as unregistered.
						if (result.contains("otherBinded")) {
							callback.otherBinded();
						} else if (result.contains("unbinded")) {
							callback.unbinded();
						} else if (result.contains("binded")) {
							callback.binded();
						} else if (result.contains("true")) {
							callback.registered();
						} else {
							callback.unregistered();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only shows a toast; no callback method is called.
						Toast.makeText(MyApplication.currentAct, "网络异常,请稍后再试",
								Toast.LENGTH_LONG).show();
					}
				}, form));
	}

	/**
	 * Asks the server to send the SMS captcha; a 2xx other than "false" is success.
	 */
	public static void getRegisterKey(String phone, RequestQueue queue,
			final VoiceCallback callback) {
		queue.add(new VolleyStringUtil(HttpRequest.getRegisterKey(phone),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// Any body containing "false" is failure, and a network error is failure
						// too.
						if (result.contains("false")) {
							callback.failure();
						} else {
							callback.success();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.failure();
					}
				}, new HashMap<String, String>()));
	}

	/**
	 * Posts the files as multipart to file/upload on a new thread, and hands the response body to
	 * the callback on that same thread (callers may call Looper.prepare() there).
	 */
	public static void uploadFile(ArrayList<File> files, final MethordCallback callback) {
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("REST_CLIENT", "true"));
		// Taken before the thread starts, so the failure toast goes to the screen that started the
		// upload even if currentAct changes meanwhile.
		final Activity act = MyApplication.currentAct;
		new Thread(new StudyHttpRequest(HttpRequest.uploadFile(), StudyHttpRequest.POST, form, files) {
			@Override
			protected void onSuccess(String body) {
				// Runs on the upload thread; the callback must switch to the UI thread before
				// touching views.
				callback.callback(body);
			}

			@Override
			protected void onFailure(String content) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(act, "上传失败", Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}

	/**
	 * The file server address of an image name; absolute urls are kept.
	 */
	private static String fileUrl(String name) {
		// Also matches https, since it tests only the prefix "http".
		return name.startsWith("http") ? name : HttpRequest.DOMAIN_FILE + name;
	}

	/**
	 * Loads the image off the main thread and sets it on the view; no-op without a name.
	 */
	public static void readBitmapFromNetwork(String name, final ImageView image, RequestQueue queue) {
		if (name == null || name.equals("")) {
			return;
		}
		final String url = fileUrl(name);
		// The tag records the url this view now waits for, so the latest request for a view wins.
		image.setTag(url);
		// Width and height 0 load the full size. RGB_565 takes 2 bytes a pixel instead of 4.
		queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				// A recycled list row may show another image by now.
				if (url.equals(image.getTag())) {
					image.setImageBitmap(bitmap);
				}
			}
		}, 0, 0, Bitmap.Config.RGB_565, null));
	}

	/**
	 * Image of a list row.
	 */
	public static void readBaikeBitmapFromNetwork(String name, ImageView image, RequestQueue queue,
			Context context) {
		readBitmapFromNetwork(name, image, queue);
	}

	/**
	 * Cover image of a campaign.
	 */
	public static void readActionPic(String name, ImageView image, RequestQueue queue) {
		readBitmapFromNetwork(name, image, queue);
	}

	/**
	 * Saves a thumbnail (at most 150px) of the picture under MyApplication.FOLDER_APP.
	 */
	public static void downPicSmall(final String name, RequestQueue queue) {
		if (name == null || name.equals("")) {
			return;
		}
		queue.add(new ImageRequest(fileUrl(name), new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				// The same name always maps to the same file, so a new download overwrites it; a
				// hash of -1 gives "small_ffffffff.jpg".
				File file = new File(MyApplication.FOLDER_APP,
						"small_" + Integer.toHexString(name.hashCode()) + ".jpg");
				// Creates the folder on first use; a write error is only logged.
				file.getParentFile().mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, 150, 150, Bitmap.Config.RGB_565, null));
	}

	/**
	 * Copies what uri points at (an image picked from the gallery) into file.
	 */
	public static void copyUri(Context context, Uri uri, File file) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
	}

	/**
	 * JavaScript, DOM storage and database on, no zoom, the page fitted to the screen; links stay
	 * in the view.
	 */
	public static void initWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		// A wide viewport with overview mode fits the page width to the screen.
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient());
	}

	/**
	 * Confirm dialog over the current activity: okText answers success, cancelText failure.
	 */
	public static void showAlertDialog(String msg, String okText, String cancelText,
			final DoCallback callback) {
		Activity act = MyApplication.currentAct;
		// No dialog and no callback when no activity is shown or it is finishing.
		if (act == null || act.isFinishing()) {
			return;
		}
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(act);
		builder.setTitle("");
		builder.setMessage(msg);
		// cancelText sits on the positive button and okText on the negative one; they still answer
		// failure and success respectively.
		builder.setPositiveButton(cancelText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callback.failure();
			}
		});
		builder.setNegativeButton(okText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callback.success();
			}
		});
		builder.create().show();
	}

	/**
	 * yyyy-MM-dd of milliseconds given as text, or the date part of a date string.
	 */
	public static String getTimeYMD(String time) {
		if (time == null) {
			return "";
		}
		// Digits only are taken as epoch milliseconds and formatted in the device time zone. ""
		// and strings of 10 characters or fewer come back unchanged.
		if (time.matches("\\d+")) {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time)));
		}
		return time.length() > 10 ? time.substring(0, 10) : time;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5, not 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	public static float getScreenDensity(Context context) {
		return metrics(context).density;
	}

	public static int getScreenDensityDpi(Context context) {
		return metrics(context).densityDpi;
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static void hideKeyBoard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard however it was opened.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
