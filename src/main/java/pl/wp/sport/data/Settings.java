/*
 * Keeps app preferences in the default SharedPreferences behind one shared instance, which
 * initSettings must create before getInstance returns anything but null. Creating it moves an
 * older notifications flag into the new store. Changing that flag also registers or unregisters
 * the device with the push service before the value is saved. Readers fall back to built-in
 * defaults when a key is absent.
 */
package pl.wp.sport.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pushwoosh.PushManager;

import pl.wp.sport.data.model.Menu;

public class Settings {

	private SharedPreferences mSharedPreferences;

	private static final String KEY_NOTIFICATIONS = "KEY_NOTIFICATIONS";
	private static final String KEY_CATEGORIES_EXTRA = "KEY_CATEGORIES_EXTRA";
	private static final String KEY_PROMOTED_CATEGORY_ID = "PROMOTED_CATEGORY_ID";
	private static final String KEY_PINNED_RELATION_ID = "KEY_PINNED_RELATION_ID";
	private static final String KEY_PROMOTED_CATEGORY_COLOR = "PROMOTED_CATEGORY_COLOR_INT";
	private static final String KEY_PROMOTED_CATEGORY_NAME = "PROMOTED_CATEGORY_NAME";

	private Context mContext;
	private static Settings sInstance;

	public static Settings getInstance() {
		return sInstance;
	}

	public static void initSettings(Context context) {
		sInstance = new Settings(context);
	}

	// moves the notifications flag over from the old "DataManager" preferences
	private Settings(Context context) {
		// Both fields are set first because setNotificationsEnabled, called below, reads them.
		mContext = context;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	
		SharedPreferences  oldSettings = context.getSharedPreferences("DataManager", Context.MODE_PRIVATE);
		// The old value is copied through setNotificationsEnabled, so push registration follows it
		// as well. It is then removed, so the move happens only once.
		if (oldSettings.contains(KEY_NOTIFICATIONS)) {
			boolean notifications = oldSettings.getBoolean(KEY_NOTIFICATIONS, true);
			setNotificationsEnabled(notifications);
			oldSettings.edit().remove(KEY_NOTIFICATIONS).apply();
		}
	}

	public Menu getPromotedCategory() {
		Menu menu = new Menu();
		// Absent keys give the built-in default category, so passing null to setPromotedCategory
		// brings those defaults back.
		menu.setCategoryId(mSharedPreferences.getLong(KEY_PROMOTED_CATEGORY_ID, 1732));
		menu.setName(mSharedPreferences.getString(KEY_PROMOTED_CATEGORY_NAME, "Ekstraklasa"));
		menu.setColour(mSharedPreferences.getInt(KEY_PROMOTED_CATEGORY_COLOR, 0xFF43A52A));
		return menu;
	}

	public void setPromotedCategory(Menu menu) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		if (menu == null) {
			editor.remove(KEY_PROMOTED_CATEGORY_ID);
			editor.remove(KEY_PROMOTED_CATEGORY_COLOR);
			editor.remove(KEY_PROMOTED_CATEGORY_NAME);
		} else {
			editor.putLong(KEY_PROMOTED_CATEGORY_ID, menu.getCategoryId());
			editor.putString(KEY_PROMOTED_CATEGORY_NAME, menu.getName());
			editor.putInt(KEY_PROMOTED_CATEGORY_COLOR, menu.getColour());
		}
		editor.apply();
	}

	public boolean isNotificationsEnabled() {
		return mSharedPreferences.getBoolean(KEY_NOTIFICATIONS, true);
	}

	public void setNotificationsEnabled(boolean enabled) {
		PushManager manager = PushManager.getInstance(mContext);
		if (enabled) {
			manager.registerForPushNotifications();
		} else {
			manager.unregisterForPushNotifications();
		}
		mSharedPreferences.edit().putBoolean(KEY_NOTIFICATIONS, enabled).apply();
	}

	public void setCategoriesExtra(boolean enabled) {
		mSharedPreferences.edit().putBoolean(KEY_CATEGORIES_EXTRA, enabled).apply();
	}

	public boolean isCategoriesExtraEnabled() {
		return mSharedPreferences.getBoolean(KEY_CATEGORIES_EXTRA, true);
	}

	public Long getPinnedRelation() {
		long id = mSharedPreferences.getLong(KEY_PINNED_RELATION_ID, -1);
		// Zero and negative ids mean no pinned relation and give null; this includes the -1
		// default used when the key is missing.
		return id <= 0 ? null : id;
	}
}
