package app.talnolor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Consumer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Helper for accessing features in {@link Typeface}.
 */
public class TypefaceCompat {

    /**
     * Holds up to 16 typefaces, keyed by package, resource id and style.
     */
    public static final LruCache<String, Typeface> typefaceCache;
    public static TypefaceCompatImpl impl;

    static {
        // The implementation is chosen once per process by SDK level. On API 24 and 25 the
        // reflective variant is used only if its private method was found, otherwise the legacy
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            impl = new TypefaceCompatImplApi29();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            impl = new TypefaceCompatImplApi28();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            impl = new TypefaceCompatImplApi26();
        } else {
            boolean api24Usable = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Method fontMethod = TypefaceCompatImplApi24.fontMethod;
                if (fontMethod == null) {
                    Log.w("TypefaceCompatApi24Impl",
                            "Unable to collect necessary private methods.Fallback to legacy implementation.");
                }
                api24Usable = fontMethod != null;
            }
            if (api24Usable) {
                impl = new TypefaceCompatImplApi24();
            } else {
                impl = new TypefaceCompatImplLegacy();
            }
        }
        typefaceCache = new LruCache<String, Typeface>(16);
    }

    /**
     * Returns the {@link Typeface} for a specific font resource file and caches it.
     *
     * @param context The Context of application whose resources are to be used.
     * @param id the resource id of the font file.
     * @param value the value associated with the resource.
     * @param style the typeface style.
     * @see Typeface
     */
    public static Typeface createFromResources(Context context,
            Resources resources, int id, String value, int style) {
        // Only non-null typefaces are cached.
        Typeface typeface = impl.createFromResourcesFontFile(context, resources, id, value, style);
        if (typeface != null) {
            String key = createResourceCacheKey(resources, id, style);
            typefaceCache.put(key, typeface);
        }
        return typeface;
    }

    /**
     * Return the {@link Typeface} for the arguments, either from the cache or by creating one.
     * If a font needs to be fetched then callback will be triggered as appropriate.
     *
     * @param context {@link Context} instance.
     * @param fontInfo the font entry to describe font elements.
     * @param resources {@link Resources} instance.
     * @param id Identifier of the resource, used in the creation of the cache identifier.
     * @param style Typeface Style that defines font attributes like boldness, tilt etc.
     * @param callback A callback that will be triggered when fonts are retrieved.
     * @param handler A handler instance to be used to callback the result.
     * @param isBlockingFetch Whether the fetch strategy and timeout of the font entry are used.
     * @return {@link Typeface} object for the specific resource id.
     */
    public static Typeface createFromFontInfo(Context context, FontResourcesParserCompat.FamilyResourceEntry fontInfo,
            Resources resources, int id, int style,
            ResourcesCompat.FontCallback callback, Handler handler, boolean isBlockingFetch) {

        Typeface typeface;
        if (fontInfo instanceof FontResourcesParserCompat.ProviderResourceEntry) {
            FontResourcesParserCompat.ProviderResourceEntry providerInfo = (FontResourcesParserCompat.ProviderResourceEntry) fontInfo;
            typeface = null;
            Typeface maybeDownloadedTypeface = null;
            String systemFontFamilyName = providerInfo.getSystemFontFamilyName();
            // A system family that resolves to the same typeface as DEFAULT counts as not
            // installed.
            if (systemFontFamilyName != null && !systemFontFamilyName.isEmpty()) {
                maybeDownloadedTypeface = Typeface.create(systemFontFamilyName, Typeface.NORMAL);
                Typeface defaultTypeface = Typeface.create(
                        Typeface.DEFAULT, Typeface.NORMAL);
                if (maybeDownloadedTypeface != null && maybeDownloadedTypeface.equals(defaultTypeface)) {
                    maybeDownloadedTypeface = null;
                }
            }
            // An installed system font is returned at once, without a fetch and without filling
            // the cache.
            if (maybeDownloadedTypeface != null) {
                if (callback != null) {
                    callback.callbackSuccessAsync(maybeDownloadedTypeface, handler);
                }
                return maybeDownloadedTypeface;
            }
            // Blocking when requested and the fetch strategy is blocking, or when not requested but no
            // callback exists to receive an async result.
            boolean isBlockingFetchRequested = isBlockingFetch
                    ? providerInfo.getFetchStrategy() == FontResourcesParserCompat.FETCH_STRATEGY_BLOCKING
                    : callback == null;
            // The infinite timeout means wait without a time limit.
            int timeout = isBlockingFetch ? providerInfo.getTimeout() : FontResourcesParserCompat.INFINITE_TIMEOUT_VALUE;
            Handler callbackHandler = ResourcesCompat.FontCallback.getHandler(handler);
            CallbackReceiver receiver =
                    new CallbackReceiver(callback);
            FontRequest request = providerInfo.getRequest();
            HandlerCallback handlerCallback = new HandlerCallback(receiver, callbackHandler);

            if (isBlockingFetchRequested) {
                // For example identifier "roboto" and style 1 give the key "roboto-1".
                String key = request.getIdentifier() + "-" + style;
                Typeface cachedTypeface = FontFetcher.cache.get(key);
                if (cachedTypeface != null) {
                    callbackHandler.post(new TypefaceSuccessRunnable(handlerCallback, receiver, cachedTypeface));
                    typeface = cachedTypeface;
                } else if (timeout == FontResourcesParserCompat.INFINITE_TIMEOUT_VALUE) {
                    FontFetcher.TypefaceResult result = FontFetcher.getFontSync(key, context, request, style);
                    handlerCallback.onTypefaceResult(result);
                    typeface = result.typeface;
                } else {
                    FontLoadCallable loader = new FontLoadCallable(key, context, request, style);
                    try {
                        Future future = FontFetcher.executor.submit(loader);
                        long timeoutMillis = timeout;
                        Object loaded;
                        try {
                            // Both a timeout and an interruption post a font load error and leave
                            // typeface null; an ExecutionException is rethrown unchecked.
                            loaded = future.get(timeoutMillis, TimeUnit.MILLISECONDS);
                        } catch (ExecutionException e) {
                            throw new RuntimeException(e);
                        } catch (TimeoutException e) {
                            throw new InterruptedException("timeout");
                        }
                        FontFetcher.TypefaceResult result = (FontFetcher.TypefaceResult) loaded;
                        handlerCallback.onTypefaceResult(result);
                        typeface = result.typeface;
                    } catch (InterruptedException e) {
                        FontsContractCompat.FontRequestCallback failedCallback = handlerCallback.callback;
                        handlerCallback.handler.post(new TypefaceFailureRunnable(handlerCallback, failedCallback, FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR));
                    }
                }
            } else {
                String key = request.getIdentifier() + "-" + style;
                Typeface cachedTypeface = FontFetcher.cache.get(key);
                if (cachedTypeface != null) {
                    callbackHandler.post(new TypefaceSuccessRunnable(handlerCallback, receiver, cachedTypeface));
                    typeface = cachedTypeface;
                } else {
                    // Asynchronous path: unless cached, this call returns null and the result
                    // reaches the callback later.
                    ReplyConsumer consumer = new ReplyConsumer(handlerCallback);
                    // Another request for the same font is already running and will notify this consumer too
                    boolean alreadyPending = false;
                    // Consumers for the same key are queued under the lock; only the first request
                    // starts a load, later ones wait for its result.
                    synchronized (FontFetcher.lock) {
                        SimpleArrayMap<String, ArrayList<Consumer<FontFetcher.TypefaceResult>>> pendingReplies = FontFetcher.pendingReplies;
                        ArrayList<Consumer<FontFetcher.TypefaceResult>> pending = pendingReplies.getOrDefault(key, null);
                        if (pending != null) {
                            pending.add(consumer);
                            alreadyPending = true;
                        } else {
                            ArrayList<Consumer<FontFetcher.TypefaceResult>> list = new ArrayList<>();
                            list.add(consumer);
                            pendingReplies.put(key, list);
                        }
                    }
                    if (!alreadyPending) {
                        AsyncFontLoadCallable loader = new AsyncFontLoadCallable(key, context, request, style);
                        PendingReplyConsumer reply = new PendingReplyConsumer(key);
                        // Replies go to the caller's looper, or to the main looper on a thread
                        // without one.
                        Handler replyHandler = Looper.myLooper() == null ? new Handler(Looper.getMainLooper())
                                : new Handler();
                        ReplyRunnable replyRunnable = new ReplyRunnable<>(replyHandler, loader, reply);
                        FontFetcher.executor.execute(replyRunnable);
                    }
                }
            }
        } else {
            // Font files are loaded synchronously; a failure reports a font load error to the callback.
            typeface = impl.createFromFontFamilyFiles(context, (FontResourcesParserCompat.FontFamilyFilesResourceEntry) fontInfo, resources,
                    style);
            if (callback != null) {
                if (typeface != null) {
                    callback.callbackSuccessAsync(typeface, handler);
                } else {
                    callback.callbackFailAsync(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR, handler);
                }
            }
        }

        if (typeface != null) {
            String key = createResourceCacheKey(resources, id, style);
            typefaceCache.put(key, typeface);
        }
        return typeface;
    }

    /**
     * For example package "app", id 42 and style 1 give "app-42-1".
     */
    public static String createResourceCacheKey(Resources resources, int id,
            int style) {
        return resources.getResourcePackageName(id) + "-" + id + "-" + style;
    }

    public static class CallbackReceiver extends FontsContractCompat.FontRequestCallback {
        public ResourcesCompat.FontCallback callback;

        public CallbackReceiver(ResourcesCompat.FontCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onTypefaceRetrieved(Typeface typeface) {
            if (callback != null) {
                callback.onFontRetrieved(typeface);
            }
        }

        @Override
        public void onTypefaceRequestFailed(int reason) {
            if (callback != null) {
                callback.onFontRetrievalFailed(reason);
            }
        }
    }
}
