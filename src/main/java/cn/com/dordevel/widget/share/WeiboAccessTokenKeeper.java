/*
 * Saves and restores a token through one private SharedPreferences file under a single key. Only
 * the token string is stored; readAccessToken builds a new token holding just that string.
 */
package cn.com.dordevel.widget.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the app's preferences between shares.
 */
public class WeiboAccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_access_token";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token writes nothing.
		if (context == null || token == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		// commit writes synchronously, so a read right after sees the new value.
		editor.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		// A null context yields null rather than a token.
		if (context == null) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		// With no saved entry the token gets getString's default, not null.
		token.setToken(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_ACCESS_TOKEN, ""));
		return token;
	}
}
