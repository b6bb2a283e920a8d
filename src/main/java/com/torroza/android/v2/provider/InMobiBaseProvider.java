/*
 * Builds targeting requests for a third-party ad SDK that this code reaches only through
 * reflection. init() looks up the SDK's request class, its no-argument constructor, two enum-like
 * types and their static valueOf, plus the request's setters, and stores each handle in a
 * protected field. createIMAdRequest() then creates a request, copies each targeting value from
 * TorrozaAdManager's static getters into it through those handles, and leaves it in imAdRequest.
 * init() must succeed first, because every handle starts null. Any reflective failure is rethrown
 * unchecked through sneakyThrow.
 */
package com.torroza.android.v2.provider;

import android.location.Location;

import com.torroza.android.TorrozaAdManager;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.v2.Task;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public abstract class InMobiBaseProvider extends BaseProvider {
	// Torroza
    private static final String TAG = "InMobiBaseProvider";
    
    
    // ThirdPartySDK reflection
    protected Class<?> IMAdRequestEthnicityTypeClass = null;
    protected Method valueOfEthnicityMethod = null;
    protected Class<?> IMAdRequestGenderTypeClass = null;
    protected Method valueOfGenderMethod = null;
    /**
     * The request class and its public no-argument constructor; createIMAdRequest makes a new
     * instance from it on every call.
     */
    protected Class<?> IMAdRequestClass = null;
    protected Constructor<?> IMAdRequestConstructor = null;
    
    /**
     * Setter handles filled by init() and reused by each createIMAdRequest call; if init() fails
     * partway, the handles after the failing lookup stay null.
     */
    protected Method setTestModeMethod = null;
    protected Method setAgeMethod = null;
    protected Method setAreaCodeMethod = null;
    protected Method setCurrentLocationMethod = null;
    protected Method setDateOfBirthMethod = null;
    protected Method setEthnicityMethod = null;
    protected Method setGenderMethod = null;
    protected Method setIncomeMethod = null;
    protected Method setInterestsMethod = null;
    protected Method setLocationWithCityStateCountryMethod = null;
    protected Method setPostalCodeMethod = null;
    protected Method setRequestParamsMethod = null;
    
    
    protected Task task;
    
    
    // ThirdPartySDK variables
    public Object imAdRequest;
    
    
	protected void init() {
		try {
	        TorrozaLog.i(TAG, "entering base class init");
	        
	        // The two type classes are loaded before the setter lookups, because the setEthnicity
	        // and setGender lookups use them as parameter types.
	        IMAdRequestEthnicityTypeClass = Class.forName("com.inmobi.androidsdk.IMAdRequest$EthnicityType");
	        // Static valueOf(String), invoked later with a null receiver to turn a name into an
	        // ethnicity constant.
	        valueOfEthnicityMethod = IMAdRequestEthnicityTypeClass.getDeclaredMethod("valueOf", new Class[] {String.class});
	        IMAdRequestGenderTypeClass = Class.forName("com.inmobi.androidsdk.IMAdRequest$GenderType");
	        valueOfGenderMethod = IMAdRequestGenderTypeClass.getDeclaredMethod("valueOf", new Class[] {String.class});
	        IMAdRequestClass = Class.forName("com.inmobi.androidsdk.IMAdRequest");
	        IMAdRequestConstructor = IMAdRequestClass.getConstructor(new Class<?>[] {});
	        // Looked up with primitive parameter types, so the boxed Boolean and Integer arguments
	        // passed through invoke are unboxed when the setter runs.
	        setTestModeMethod = IMAdRequestClass.getDeclaredMethod("setTestMode", new Class[] {boolean.class});
	        setAgeMethod = IMAdRequestClass.getDeclaredMethod("setAge", new Class[] {int.class});
	        setAreaCodeMethod = IMAdRequestClass.getDeclaredMethod("setAreaCode", new Class[] {String.class});
	        setCurrentLocationMethod = IMAdRequestClass.getDeclaredMethod("setCurrentLocation", new Class[] {Location.class});
	        setDateOfBirthMethod = IMAdRequestClass.getDeclaredMethod("setDateOfBirth", new Class[] {Calendar.class});
	        setEthnicityMethod = IMAdRequestClass.getDeclaredMethod("setEthnicity", new Class[] {IMAdRequestEthnicityTypeClass});
	        setGenderMethod = IMAdRequestClass.getDeclaredMethod("setGender", new Class[] {IMAdRequestGenderTypeClass});
	        setIncomeMethod = IMAdRequestClass.getDeclaredMethod("setIncome", new Class[] {int.class});
	        setInterestsMethod = IMAdRequestClass.getDeclaredMethod("setInterests", new Class[] {String.class});
	        setLocationWithCityStateCountryMethod = IMAdRequestClass.getDeclaredMethod("setLocationWithCityStateCountry", new Class[] {String.class, String.class, String.class});
	        setPostalCodeMethod = IMAdRequestClass.getDeclaredMethod("setPostalCode", new Class[] {String.class});
	        setRequestParamsMethod = IMAdRequestClass.getDeclaredMethod("setRequestParams", new Class[]{Map.class});
	        
	        TorrozaLog.i(TAG, "exiting base class init");
		} catch (Throwable e) {
			// A missing class or method surfaces as its own ClassNotFoundException or
			// NoSuchMethodException, not wrapped.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Builds a fresh request from the TorrozaAdManager targeting values, replacing any earlier one;
	 * each optional field is set only when present.
	 */
	public void createIMAdRequest() {
		try {
	        // Each call discards the previous request, so targeting changed in TorrozaAdManager
	        // since the last call is picked up.
	        imAdRequest = IMAdRequestConstructor.newInstance(new Object[] {});
	        
	        if (TorrozaAdManager.isTestMode()) {
	        	// Test mode is only switched on; when it is off, the request keeps its default.
	        	setTestModeMethod.invoke(imAdRequest, new Object[] {true});
	        }
	        
	        int age = TorrozaAdManager.getAge();
	        if (age > 0) {
	            setAgeMethod.invoke(imAdRequest, new Object[] {age});
	        }
	
	        String areaCode = TorrozaAdManager.getRequestAreaCode();
	        if (areaCode != null) {
	            setAreaCodeMethod.invoke(imAdRequest, new Object[] {areaCode});
	        }
	
	        Location location = null;
	        if (TorrozaAdManager.getLocationAwareness() != null) {
	        	location = TorrozaAdManager.getLocationAwareness().getLocation();
	        }
	        // Unlike the other fields, the location is always passed, as null when there is no
	        // location awareness or no fix.
	        setCurrentLocationMethod.invoke(imAdRequest, new Object[] {location});
	
	        GregorianCalendar dob = TorrozaAdManager.getBirthday();
	        if (dob != null) {
	            setDateOfBirthMethod.invoke(imAdRequest, new Object[] {dob});
	        }
	
	        
	        if (TorrozaAdManager.getEthnicity() != null) {
	            // Locale.US keeps lower-casing independent of the device language.
	            String value = TorrozaAdManager.getEthnicity().toString().toLowerCase(Locale.US);
	            if (value.startsWith("african")) {
	                value = "black";
	            }
	            // For example, ASIAN gives "asian" and then "Eth_Asian"; any name starting with
	            // "african" gives "Eth_Black".
	            value = "Eth_" + Character.toUpperCase(value.charAt(0)) + value.substring(1);
	            // If no constant has that name, valueOf fails, and the failure reaches the catch
	            // below wrapped in InvocationTargetException.
	            Object ethnicityObject = valueOfEthnicityMethod.invoke(null, new Object[] {value});
	            setEthnicityMethod.invoke(imAdRequest, new Object[] {ethnicityObject});
	        }
	
	        
	        if (TorrozaAdManager.getGender() != null) {
	            // For example, a gender whose text is "Female" is looked up as "FEMALE".
	            String value = TorrozaAdManager.getGender().toString().toUpperCase();
	            Object genderObject = valueOfGenderMethod.invoke(null, new Object[] {value});
	            setGenderMethod.invoke(imAdRequest, new Object[] {genderObject});
	        }
	
	        
	        int income = TorrozaAdManager.getHouseholdIncome();
	        if (income > 0) {
	            setIncomeMethod.invoke(imAdRequest, new Object[] {income});
	        }
	
	        
	        String keywords = TorrozaAdManager.getKeywords();
	        if (keywords != null) {
	            setInterestsMethod.invoke(imAdRequest, new Object[] {keywords});
	        }
	
	        
	        String city = TorrozaAdManager.getCity();
	        String state = TorrozaAdManager.getState();
	        String country = TorrozaAdManager.getCountryCode();
	        // The setter runs if any one part is non-empty, with the missing parts as empty
	        // strings: city "Austin", state null, country "US" are sent as ("Austin", "", "US").
	        if ((city != null && city.length() > 0) 
	        				|| (state != null && state.length() > 0) 
	        				|| (country != null && country.length() > 0)) {
	            city = (city == null) ? "" : city;
	            state = (state == null) ? "" : state;
	            country = (country == null) ? "" : country;
	            setLocationWithCityStateCountryMethod.invoke(imAdRequest, new Object[] {city, state, country});
	        }
	
	        
	        String postalCode = TorrozaAdManager.getRequestPostalCode();
	        if (postalCode != null) {
	            setPostalCodeMethod.invoke(imAdRequest, new Object[] {postalCode});
	        }
	     
		} catch (Throwable e) {
			// An exception thrown inside an SDK setter arrives here as InvocationTargetException
			// and is rethrown as that object.
			throw sneakyThrow(e);
		}
	
	    
	    // Only reached when everything above succeeded, since the catch always rethrows.
	    Hashtable<String, String> extraParams = TorrozaAdManager.getExtraParameters();
	    if (extraParams != null) {
	        // Copying into a new HashMap gives the request its own map, separate from the
	        // Hashtable that TorrozaAdManager returned.
	        Map<String, String> params = new HashMap<String, String>();
	        for (Map.Entry<String, String> e : extraParams.entrySet()) {
	            params.put(e.getKey(), e.getValue());
	        }
	        try {
				setRequestParamsMethod.invoke(imAdRequest, new Object[]{params});
			} catch (Throwable e) {
				throw sneakyThrow(e);
			} 
	    }
	}

	// Rethrows any throwable unchecked, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T has no effect at run time, so the original throwable is thrown as is;
		// declaring T lets checked exceptions pass without a throws clause, and the
		// RuntimeException return type lets callers write "throw sneakyThrow(e)" so their method
		// is seen to end there.
		throw (T) thrown;
	}
}
