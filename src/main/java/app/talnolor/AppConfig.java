/*
 * Supplies app settings on top of MainConfig, reading preference keys on each call and Android
 * resources through the given Context. The constructor takes default product bit masks from
 * integer resources. Connection request options are parsed once from a JSON raw resource, overlaid
 * with flavour-specific resources and cached in connectionOptions. Several URL getters pass their
 * values through UrlTemplates.resolve. Every resource access goes through getResources, which
 * needs a non-null Context.
 */
package app.talnolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import de.talnolor.app.MainConfig;
import de.talnolor.data.request.options.model.RequestOptionMap;
import de.talnolor.spf.R;
import de.talnolor.utils.AppUtils;
import de.talnolor.utils.ByteArrayTools;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class AppConfig extends MainConfig {

    @SuppressLint("StaticFieldLeak")
    static public AppConfig instance;
    public final Context mContext;

    /**
     * Resources are read right after mContext is set, so a null context makes the constructor
     * throw IllegalStateException via getResources. Clearing connectionOptions makes the first
     * getConnectionOptions call parse the options.
     */
    public AppConfig(Context context, ConfigStore prefs) {

        super(prefs);
        mContext = context;

        connectionOptions = null;

        defaultConnectionProductBits = getResources().getInteger(R.integer.haf_default_connection_request_product_bits);
        defaultStationTableProductBits = getResources().getInteger(R.integer.haf_default_stationtable_request_product_bits);
        defaultTrainSearchProductBits = getResources().getInteger(R.integer.haf_default_trainsearch_request_product_bits);

        additionalProductBits = getResources().getInteger(R.integer.haf_additional_product_bits);
    }

    /**
     * The same key holds either the string AUTO or a 12-hour flag; any other value falls back to
     * getBoolean and is inverted, so an unset key means 24-hour time.
     */
    @Override
    public boolean is24HourTime() {
        // "AUTO" follows the system setting
        if (preferences.getString("12_HOURS_TIME", "").equals("AUTO")) {
            return DateFormat.is24HourFormat(mContext);
        }
        return !getBoolean("12_HOURS_TIME", false);
    }

    /**
     * The result is cached even when it is the empty map used for a missing or unparsable base
     * resource, so a failed parse is not retried and no flavour overlays are applied.
     */
    @Override
    public RequestOptionMap getConnectionOptions() {
        if (connectionOptions == null) {

            RequestOptionMap options = loadOptions(de.talnolor.android.R.raw.haf_connection_options);

            if (options == null) {
                options = new RequestOptionMap();
            } else {
                // Overlays are looked up by the full base resource name plus a suffix, and later
                // putAll calls override earlier keys. With flavours a and b the lookups are
                // base_a, base_b, then base_a_b, so the combined resource wins. Missing overlays
                // resolve to id 0 and are skipped.
                String resourceBase = getResources().getResourceName(de.talnolor.android.R.raw.haf_connection_options);
                String[] flavours = AppUtils.getFlavors();
                for (String flavour : flavours) {
                    addFlavorOptions(options, resourceBase, flavour);
                }
                if (flavours.length > 1) {
                    addFlavorOptions(options, resourceBase, ByteArrayTools.toString(flavours, "_"));
                }

                options.optimize();
            }
            connectionOptions = options;
        }
        return connectionOptions;
    }

    /**
     * BIKE gives 2, WALK gives 1, and anything else, including an unset key, gives 3.
     */
    public int getProfileHeightMode() {
        int heightMode;

        String mode = preferences.getString("PROFILE_HEIGHT_MODE", "");
        switch (mode) {
            case "BIKE":
                heightMode = 2;
                break;
            case "WALK":
                heightMode = 1;
                break;
            default:
                heightMode = 3;
                break;
        }
        return heightMode;

    }

    /**
     * Numbered key/URL pairs are read from index 0 until either part is null or empty, so entries
     * after a gap are ignored. A repeated key keeps the later URL.
     */
    public Map<String, String> getTicketingProviders() {
        final Map<String, String> mapProviders = new HashMap<>();

        int i = 0;
        String providerKey = get("TICKETING_WEB_PROVIDER_KEY_" + i);
        String providerUrl = get("TICKETING_WEB_PROVIDER_URL_" + i);

        while (providerKey != null && !providerKey.isEmpty() && providerUrl != null && !providerUrl.isEmpty()) {
            mapProviders.put(providerKey, providerUrl);

            i++;
            providerKey = get("TICKETING_WEB_PROVIDER_KEY_" + i);
            providerUrl = get("TICKETING_WEB_PROVIDER_URL_" + i);
        }

        // Replacing the value of an existing key is not a structural change to a HashMap, so
        // resolving while iterating the entry set does not throw.
        for (Map.Entry<String, String> pair : mapProviders.entrySet()) {
            mapProviders.put(pair.getKey(), UrlTemplates.resolve(mContext, pair.getValue()));
        }

        return mapProviders;
    }

    public String getTicketingShopUrl() {
        return UrlTemplates.resolve(mContext, preferences.getString("TICKETING_WEB_SHOP_URL", ""));
    }

    public String getWhatsNewId() {
        return preferences.getString("WHATS_NEW_ID", null);
    }

    /**
     * If the stored URL or the version name is empty, the raw stored value, possibly null, is
     * returned without placeholder replacement or resolving.
     */
    public String getWhatsNewUrl() {
        String newUrlUnformatted = preferences.getString("WHATS_NEW_URL", null);
        String currentAppVersion = AppUtils.getAppVersionName(false);

        if (!TextUtils.isEmpty(newUrlUnformatted) && !TextUtils.isEmpty(currentAppVersion)) {
            String newUrlFormatted = newUrlUnformatted.replace("<VERSION_NAME>", currentAppVersion);
            return UrlTemplates.resolve(mContext, newUrlFormatted);
        } else {
            return newUrlUnformatted;
        }
    }

    public final void addFlavorOptions(RequestOptionMap options, String resourceBase, String flavour) {
        RequestOptionMap flavourOptionMap = loadOptions(getResources().getIdentifier(resourceBase + "_" + flavour, null, null));
        if (flavourOptionMap != null) {
            options.putAll(flavourOptionMap);
        }
    }

    /**
     * Id 0 is how a missing overlay arrives here; it yields null just like a read or JSON error,
     * which is only logged.
     */
    public final RequestOptionMap loadOptions(int resourceId) {
        if (resourceId == 0) return null;
        try (Reader reader = new InputStreamReader(getResources().openRawResource(resourceId))) {
            JsonParserBuilder parser = new JsonParserBuilder();
            parser.registerAdapter(RequestOptionMap.class, new RequestOptionMapAdapter(null));
            return parser.build().parse(reader, RequestOptionMap.class);
        } catch (IOException | JsonFormatException e) {
            Log.e("RequestOptions", "could not parse available options", e);
        }
        return null;
    }

    public final Resources getResources() {
        if (mContext == null) {
            throw new IllegalStateException("Context must be set for accessing Resources");
        }
        return mContext.getResources();
    }

    public boolean isRequestExpandingMap() {
        return getBoolean("REQUEST_EXPANDING_MAP", false);
    }

}
