/*
 * Drives the Google AdMob SDK entirely through reflection, looking its classes up by name at
 * runtime. init() resolves the needed classes, constructors and methods into fields, and
 * createAdRequest() relies on them to build an AdRequest filled from the TorrozaAdManager settings
 * (test device, birthday, gender, keywords, location, extras). It then stores that request in
 * adRequest. AdListenerHandler answers calls on an AdListener proxy by method name, either sending
 * task messages through BaseProvider's fire methods or switching global ad serving. Checked
 * reflection exceptions leave the class unchanged but undeclared, through rethrow.
 */
package com.torroza.android.v2.provider;

import android.location.Location;

import com.torroza.android.TorrozaAdManager;
import com.torroza.android.internal.TorrozaContext;
import com.torroza.android.internal.TorrozaGlobalHandler;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.v2.Task;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class GoogleAdMobBaseProvider
extends BaseProvider
{
    private static final String TAG = "GAdMobBaseProvider";
    /**
     * The AdListener interface resolved in init(); AdListenerHandler dispatches calls on that
     * interface by method name.
     */
    public Class<?> AdListenerClass;
    protected Class<?> AdMobAdapterExtrasClass;
    protected Constructor<?> AdMobAdapterExtrasConstructor;
    protected Class<?> AdRequestClass;
    protected Constructor<?> AdRequestConstructor;
    protected Class<?> AdRequestGenderClass;
    protected Class<?> NetworkExtrasClass;
    /**
     * Stays null until createAdRequest() runs, and is replaced with a new request on each call.
     */
    public Object adRequest;
    protected Method addTestDeviceMethod;
    protected Method setBirthdayMethod;
    protected Method setExtrasMethod;
    protected Method setGenderMethod;
    protected Method setKeywordsMethod;
    protected Method setLocationMethod;
    protected Method setNetworkExtrasMethod;
    /**
     * The task that listener callbacks report to; while it is null, the fire methods do nothing.
     */
    protected Task task;
    protected Method valueOfGenderMethod;

    public void createAdRequest() {
        try {
            // Needs init() first: with a null constructor field this throws NullPointerException,
            // which is rethrown.
            this.adRequest = this.AdRequestConstructor.newInstance();
            if (TorrozaAdManager.isTestMode()) {
                TorrozaLog.i("GAdMobBaseProvider", "setting test mode");
                String md5Uuid = TorrozaContext.getMD5Uuid();
                this.addTestDeviceMethod.invoke(this.adRequest, md5Uuid);
            }
            GregorianCalendar gregorianCalendar = TorrozaAdManager.getBirthday();
            if (gregorianCalendar != null) {
                // getTime() converts the calendar to the Date type that setBirthday was looked up
                // with.
                this.setBirthdayMethod.invoke(this.adRequest, gregorianCalendar.getTime());
            }
            if (TorrozaAdManager.getGender() != null) {
                // The gender's toString() is uppercased to match an AdRequest.Gender constant, so
                // "male" becomes "MALE"; a name with no constant makes valueOf fail, and invoke
                // wraps that in an InvocationTargetException, which is rethrown.
                String genderName = TorrozaAdManager.getGender().toString().toUpperCase();
                Object gender = this.valueOfGenderMethod.invoke(null, genderName);
                this.setGenderMethod.invoke(this.adRequest, gender);
            }
            String keywords = TorrozaAdManager.getKeywords();
            if (keywords != null) {
                // Pieces are not trimmed, so "sports, news" yields "sports" and " news"; repeated
                // keywords collapse into one entry in the set.
                List<String> list = Arrays.asList(keywords.split(","));
                HashSet<String> hashSet = new HashSet<String>(list);
                this.setKeywordsMethod.invoke(this.adRequest, hashSet);
            }
            Location location = null;
            if (TorrozaAdManager.getLocationAwareness() != null) {
                location = TorrozaAdManager.getLocationAwareness().getLocation();
            }
            // setLocation is called even when no location is available, in which case it gets
            // null.
            this.setLocationMethod.invoke(this.adRequest, location);
            // An extras object is built on every call but attached to the request only when extra
            // parameters exist.
            Object extras = this.AdMobAdapterExtrasConstructor.newInstance();
            Hashtable<String, String> hashtable = TorrozaAdManager.getExtraParameters();
            if (hashtable != null) {
                // The entries are copied from the Hashtable into a HashMap because setExtras was
                // looked up with a Map parameter.
                HashMap<String, String> hashMap = new HashMap<String, String>();
                Iterator<Map.Entry<String, String>> iterator = hashtable.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    hashMap.put(entry.getKey(), entry.getValue());
                }
                this.setExtrasMethod.invoke(extras, hashMap);
                this.setNetworkExtrasMethod.invoke(this.adRequest, extras);
            }
        } catch (Throwable thrown) {
            // rethrow never returns; this throw exists only so the compiler sees the catch block
            // end.
            throw rethrow(thrown);
        }
    }

    /**
     * The order matters: the NetworkExtras and Gender classes must be resolved before the methods
     * that take them as parameter types. getDeclaredMethod only finds methods declared on that
     * exact class, and any missing class or method aborts init() with the original exception.
     */
    protected void init() {
        try {
            TorrozaLog.i("GAdMobBaseProvider", "entering base class init");
            this.NetworkExtrasClass = Class.forName("com.google.ads.mediation.NetworkExtras");
            this.AdMobAdapterExtrasClass = Class.forName("com.google.ads.mediation.admob.AdMobAdapterExtras");
            this.AdMobAdapterExtrasConstructor = this.AdMobAdapterExtrasClass.getConstructor();
            this.setExtrasMethod = this.AdMobAdapterExtrasClass.getDeclaredMethod("setExtras", Map.class);
            this.AdListenerClass = Class.forName("com.google.ads.AdListener");
            this.AdRequestGenderClass = Class.forName("com.google.ads.AdRequest$Gender");
            this.valueOfGenderMethod = this.AdRequestGenderClass.getDeclaredMethod("valueOf", String.class);
            this.AdRequestClass = Class.forName("com.google.ads.AdRequest");
            this.AdRequestConstructor = this.AdRequestClass.getConstructor();
            this.addTestDeviceMethod = this.AdRequestClass.getDeclaredMethod("addTestDevice", String.class);
            this.setBirthdayMethod = this.AdRequestClass.getDeclaredMethod("setBirthday", Date.class);
            this.setGenderMethod = this.AdRequestClass.getDeclaredMethod("setGender", this.AdRequestGenderClass);
            this.setKeywordsMethod = this.AdRequestClass.getDeclaredMethod("setKeywords", Set.class);
            this.setLocationMethod = this.AdRequestClass.getDeclaredMethod("setLocation", Location.class);
            this.setNetworkExtrasMethod = this.AdRequestClass.getDeclaredMethod("setNetworkExtras", this.NetworkExtrasClass);
            TorrozaLog.i("GAdMobBaseProvider", "exiting base class init");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call sites T is inferred as RuntimeException, so no throws clause is needed; the
        // cast is erased at runtime, and the original throwable, checked or not, propagates
        // unchanged.
        throw (T) thrown;
    }

    public static class AdListenerHandler
    implements InvocationHandler {
        final GoogleAdMobBaseProvider provider;

        public AdListenerHandler(GoogleAdMobBaseProvider googleAdMobBaseProvider) {
            this.provider = googleAdMobBaseProvider;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Until isSdkInitialized is true, every callback is ignored; every path returns null,
            // which the SDK receives as the listener method's result.
            if (this.provider.isSdkInitialized) {
                try {
                    // Callbacks run while holding the provider's lock, so they are serialized with
                    // any other code that locks the same provider.
                    synchronized (this.provider) {
                        if (method.getName().equals("onDismissScreen")) {
                            TorrozaLog.i("GAdMobBaseProvider", "proxy --> onDismissScreen");
                            // Pairs with onPresentScreen below: global ad serving is off while the
                            // SDK shows its screen and comes back on when that screen is
                            // dismissed.
                            TorrozaGlobalHandler.setGlobalAdServingEnabled(true);
                        } else if (method.getName().equals("onFailedToReceiveAd")) {
                            TorrozaLog.i("GAdMobBaseProvider", "proxy --> onFailedToReceiveAd");
                            // fireAdFailed sets the task status to -1 unless it already holds -3,
                            // -2 or -1.
                            this.provider.fireAdFailed(this.provider.task);
                        } else if (method.getName().equals("onLeaveApplication")) {
                            TorrozaLog.i("GAdMobBaseProvider", "proxy --> onLeaveApplication");
                        } else if (method.getName().equals("onPresentScreen")) {
                            TorrozaLog.i("GAdMobBaseProvider", "proxy --> onPresentScreen");
                            TorrozaGlobalHandler.setGlobalAdServingEnabled(false);
                        } else if (method.getName().equals("onReceiveAd")) {
                            TorrozaLog.i("GAdMobBaseProvider", "proxy --> onReceiveAd");
                            this.provider.fireAdReceived(this.provider.task);
                        }
                    }
                }
                catch (Exception e) {
                    // Exceptions from the dispatch are logged here instead of being passed back
                    // into the SDK's callback.
                    TorrozaLog.w("InterstitialListener invoke Exception: " + e);
                }
            }
            return null;
        }
    }
}
