package com.dalvovel.safe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * Shared test helpers: the backend stand-in, waiting for background requests, and users made
 * through the stand-in's own endpoints (the "other" side of a job).
 */
public class TestSupport {
	/**
	 * Each new user gets the next number, 13800000001 first, so phones never repeat within one
	 * run.
	 */
	private static final AtomicLong PHONE = new AtomicLong(13800000000L);

	public static void startServer() {
		backend.SafeServer.start();
	}

	/** Runs the main looper until the condition holds (background requests post their results there). */
	public static void waitUntil(BooleanSupplier condition) {
		// Ten-second limit. The condition is checked before the deadline, so a condition that
		// holds by then still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The short sleep lets background threads finish and post to the main looper.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A form POST made by the test itself, as another client of the backend. */
	public static JSONObject post(String url, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// keyValues must come in key, value pairs, or an odd length runs past the end. Only values
		// are URL-encoded.
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// Reads the whole reply as one JSON object; an error status makes getInputStream throw.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** Registers and logs in a new user with a fresh phone number; returns LOGIN's user object. */
	public static JSONObject newUser(String nickname) throws Exception {
		startServer();
		String phone = String.valueOf(PHONE.incrementAndGet());
		// The code REGEST checks is the one GETSMS makes the server keep for this phone.
		post(Constant.GETSMS, "UID", phone);
		post(Constant.REGEST, "UID", phone, "UPWD", "123456", "scont", backend.SafeServer.smsCode(phone));
		JSONObject user = post(Constant.LOGIN, "UID", phone, "UPWD", "123456").getJSONObject("data");
		if (nickname != null) {
			post(Constant.UPUSERINFO, "token", user.getString("utoken"), "U_NICKNAME", nickname);
			// Logs in again so the returned object includes the new nickname. Every user has the
			// password 123456.
			user = post(Constant.LOGIN, "UID", phone, "UPWD", "123456").getJSONObject("data");
		}
		return user;
	}

	/** Stores the user as LoginActivity does, so the app starts signed in. */
	public static void signIn(Context context, JSONObject user) {
		// commit() writes at once, so the activity built next already sees the user.
		context.getSharedPreferences("name", Context.MODE_PRIVATE).edit()
				.putString("data", user.toString()).commit();
	}

	/** a asks b to be friends and b agrees, through the backend. */
	public static void befriend(JSONObject a, JSONObject b) throws Exception {
		// Request first, then b's agreement; sending them in the other order leaves nothing to
		// agree to.
		post(Constant.ADDREQ, "token", a.getString("utoken"), "userIdB", b.getString("uid"));
		post(Constant.AGREEADD, "token", b.getString("utoken"), "userIdB", a.getString("uid"));
	}
}
