/*
 * Puts an in-memory LruCache in front of one named private SharedPreferences file. Reads check the
 * cache first and fall back to the file; writes update the cache at once and save to the file on a
 * background thread. Subclasses get key-backed properties through bind. The executor, scheduler
 * and cache are in the companion, so every holder shares them, and cache entries are keyed by key
 * alone, not by file name.
 */
package guru.core.analytics.data.local

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.util.LruCache
import androidx.core.content.edit
import io.reactivex.Scheduler
import io.reactivex.Single
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Convenience utilities for SharedPreference
 * it also provides reactive APIs when required
 */
abstract class PreferenceHolder(
	val context: Context,
	val name: String
) {
	/**
	 * A core size of 0, a maximum of 1 and an unbounded queue mean at most one worker thread, so
	 * saves run one at a time in the order they are submitted; the idle thread stops after 60
	 * seconds.
	 */
	companion object {
		// 存储sp的异步操作
		@JvmStatic
		val EXECUTOR = ThreadPoolExecutor(
			0, 1,
			60L, TimeUnit.SECONDS,
			LinkedBlockingQueue<Runnable>()
		)
		@JvmStatic
		val SCHEDULER: Scheduler = Schedulers.from(EXECUTOR)

		/**
		 * 用内存换时间：读操作先读内存缓存，sp 在子线程中更新
		 */
		@JvmStatic
		val CACHE: LruCache<String, Any> = PreferenceCache
	}

	val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

	val sharedPreferences: Single<SharedPreferences> get() = Single.just(preferences)

	inline val sharedPreferencesDirectly get() = preferences!!

	/**
	 * The fixed default is wrapped in a lambda so both overloads reach the same delegate.
	 */
	protected inline fun <reified T : Any> bind(key: String, defaultValue: T) =
		bind(T::class, key) { defaultValue }

	protected inline fun <reified T : Any> bind(key: String, noinline defaultValue: () -> T) =
		bind(T::class, key, defaultValue)

	@Suppress("UNCHECKED_CAST")
	protected fun <T : Any> bind(clazz: KClass<*>, key: String, defaultValue: () -> T): ReadWriteProperty<PreferenceHolder, T?> =
		PreferenceFieldDelegate<T>(clazz as KClass<T>, key, defaultValue)

	/**
	 * get value from memory cache, falling back to preferences
	 */
	inline operator fun <reified T : Any> get(key: String, defaultValue: T? = null): T? {
		var result = defaultValue
		val value = CACHE[key]
		val clazz = T::class
		try {
			// The cache is used only if the cached value is a T. For example, if Int 5 is cached
			// under "k", get<String>("k") reads the file instead. Any exception leaves
			// defaultValue as the result.
			result = if (clazz.isInstance(value)) {
				value as T
			} else preferences.getFromPreference<T>(
				clazz,
				defaultValue,
				key
			)
		} catch (e: Throwable) {
		}
		return result
	}

	/**
	 * Saves the given pairs of key-value to preferences
	 * @param key key of the value
	 * @param data data set value
	 */
	inline operator fun <reified T: Any> set(key: String, data: T?) {
		// A null clears the cache entry, and the background task then removes the key from the
		// file.
		if (data == null)
			CACHE.remove(key)
		else
			CACHE.put(key, data)
		val clazz = T::class
		sharedPreferences.subscribeOn(SCHEDULER)
			.subscribe(
				{
					if (data == null)
						removeValue(key)
					else
						it.edit { putValue(clazz, data, key) }
				},
				{
					it.printStackTrace()
					Log.d("Preference", "====> tom saveNewValue error!", it)
				}
			)
	}

	/**
	 * remove a value from preferences
	 * @param key key of the value
	 */
	fun removeValue(key: String) {
		CACHE.remove(key)
		// The commit runs on the single executor thread, after any saves queued before it.
		sharedPreferences.subscribeOn(SCHEDULER)
			.subscribe(
				{ it.edit().remove(key).commit() },
				{ Timber.e(it, "removeValue error!") }
			)
	}
}
