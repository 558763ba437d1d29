package com.solsatra.gllib.profile;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.RenderSurface;
import com.solsatra.gllib.impression.CachedConfigLoader;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.stream.RequestTypes;
import com.solsatra.gllib.stream.RmsStore;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches a private profile as an encrypted base64 string and runs one online operation at a time
 * on a worker thread. Codes: -21 not logged in, -24 profile not decodable (base64 or JSON), -28 not
 * ready, -29 empty field object, -30 empty response, -31 field rejected, -1 request exception, above
 * 200 from the server.
 */
public final class ProfileManager
{
    private static ProfileManager instance = null;
    static boolean busy = false;
    static boolean finished = false;
    private static int lastCode;
    private static String lastResponse;
    private static String lastTag;
    private static Exception lastError = null;
    private static int lastOp = -1;
    public boolean ready = false;
    public String localProfile;
    private String remoteProfile;
    private String profileKey;
    /**
     * Shared between the caller and the worker thread; they describe only the latest operation.
     */
    static int opType;
    static int resultCode;
    private String cryptKey = null;
    
    /**
     * Keeps only the fields that start with _ or exist with a compatible type in the remote profile
     * @param localProfile profile to filter in place
     * @return 0 on success, otherwise an error code
     */
    private int filterByRemote(JSONObject localProfile)
    {
        // remoteProfile serves as a type template. A field is kept when its name starts with _, or
        // when the template has it and the local value's class is assignable from the template's.
        // For example, level 3 stays but level "3" is dropped.
        JSONObject comp = new JSONObject();
        int err = this.decryptProfile(this.remoteProfile, comp);
        if(err == 0)
        {
            JSONObject result = new JSONObject();
            int l = localProfile.length();
            String name = null;
            JSONArray keys = localProfile.names();
            for(int i=0; i<l; i++)
            {
            	try
            	{
            		name = keys.getString(i);
            	}
            	catch (JSONException e)
            	{
                    GLLib.reportException();
            	}
        		try
        		{
	            	// JSONObject.get throws JSONException for a name missing from the template, so
	            	// such fields are reported and left out.
	            	if(name != null && (name.indexOf("_") == 0 || (comp.get(name) != null && (localProfile.get(name).getClass().isAssignableFrom(comp.get(name).getClass())))))
	            	{
	            		result.put(name, localProfile.get(name));
	            	}
        		}
    			catch (JSONException e)
    			{
                    GLLib.reportException(); 
    			}
            }
            // Replaces the caller's object contents in place. If decryption fails, the object is
            // left untouched and the error code is returned.
            RenderSurface.replaceJsonContents(localProfile, result);
            return 0;           
        }
        return err;
    }
	
    /**
     * Merges the accepted fields into the local private profile and puts the result into the given object
     * @param localProfile profile to filter in place
     * @return 0 on success, otherwise an error code
     */
    private int filterByLocal(JSONObject localProfile)
    {
        // Starts from the decrypted cached profile and overlays accepted fields, so the result is
        // the whole profile and rejected fields keep their cached values.
        JSONObject priv = new JSONObject();
        JSONObject comp = new JSONObject();
        int err = this.decryptProfile(this.localProfile, priv);
        if(err == 0)
        {
            err = this.decryptProfile(this.remoteProfile, comp);
            if(err == 0)
            {
                JSONObject result = new JSONObject();
                int l = localProfile.length();
                String name = null;
                JSONArray keys = localProfile.names();
                for(int i=0; i<l; i++)
                {
                	try
                	{
                		name = keys.getString(i);
                	}
                	catch (JSONException e)
                	{
                        GLLib.reportException();
                	}
	        		try
	        		{
		            	// Same acceptance rule as filterByRemote.
		            	if(name != null && (name.indexOf("_") == 0 || (comp.get(name) != null && (localProfile.get(name).getClass().isAssignableFrom(comp.get(name).getClass())))))
		            	{
		            		priv.put(name, localProfile.get(name));
		            	}
	        		}
	    			catch (JSONException e)
	    			{
	                    GLLib.reportException(); 
	    			}
                }
                RenderSurface.replaceJsonContents(localProfile, priv);
               	return 0;           
            }
        }
        return err;
    }

    /**
     * Serializes and encrypts a profile
     * @param json profile in JSON format
     * @return result string in base64 format
     */
    private String encodeProfile(JSONObject json)
    {
        // getBytes here and new String in decryptProfile both use the platform default charset, so
        // the pair stays symmetric. cryptKey must be set by initProfile first.
        byte[] tmp = GLLib.encrypt(json.toString().getBytes(), this.cryptKey, true);
        return GLLib.encodeBase64(tmp);
    }
    
    private static void clearLastResult()
    {
        ProfileManager.lastOp = -1;
        ProfileManager.lastResponse = "";
        ProfileManager.lastTag = "";
        ProfileManager.lastError = null;
    }
    
    public static int getResult()
    {
        return ProfileManager.resultCode;
    }
    
    /** Returns the type of the finished operation once, otherwise -1. */
    public static int pollResult()
    {
        // Reading clears finished, so each completed operation is reported once. Also returns -1
        // while the feature flag is off.
        int opType = -1;
        if (FeatureFlags.lightmapsEnabled)
        {
            if(ProfileManager.finished)
            {
                ProfileManager.finished = false;
                opType = ProfileManager.opType;
            }
        }
        return opType;
    }
    
    public static ProfileManager getInstance()
    {
        // Returns null while lightmapsEnabled is off, so callers must check for null.
        if (!FeatureFlags.lightmapsEnabled)
        {
            return null;
        }
        if (ProfileManager.instance == null)
        {
            ProfileManager.instance = new ProfileManager();
        }
        return ProfileManager.instance;
    }
    
    /**
     * Downloads the private profile and stores it encrypted in localProfile
     * @return 0 on success, otherwise an error code
     */
    final int refreshProfile()
    {
        int code;

        // Download private profile 
        ProfileManager.clearLastResult();
        RmsStore.requestGet(this.profileKey, null, null, "stdRefreshGetProfile");
        // Blocks this worker thread until the result with this tag arrives.
        this.waitForResult(RequestTypes.REQUEST_GET, "stdRefreshGetProfile");

        // If profile doesn't exist - create
        code = ProfileManager.resultCode;
        if(code != 0)
        {
            // 404 means no profile exists yet. A minimal profile with total_playtime 0 is stored
            // and then fetched again. Any other failure code is returned unchanged.
            if(code == 404)
            {
                JSONObject newProfile = new JSONObject();
                try
                {
                    newProfile.put("total_playtime", 0);
                }
                catch (JSONException e)
                {
                    GLLib.reportException();
                }
                ProfileManager.clearLastResult();
                RmsStore.requestSet(this.profileKey, null, newProfile.toString(), null, "set", "stdRefreshSetProfile");
                this.waitForResult(RequestTypes.REQUEST_SET, "stdRefreshSetProfile");
                code = ProfileManager.resultCode;
                if(code != 0)return code;
                ProfileManager.clearLastResult();
                RmsStore.requestGet(this.profileKey, null, null, "stdRefreshGetProfile");
                this.waitForResult(RequestTypes.REQUEST_GET, "stdRefreshGetProfile");
                code = ProfileManager.resultCode;
                if(code != 0)return code;
            }
            else
            {
                return code;
            }
        }
        
        // Save private profile in 'localProfile'
        String result = ProfileManager.lastResponse;
        if(result != null && result.length() > 0)
        {
            try
            {
                // The cache holds the re-encrypted form. On a JSON parse error, the previous
                // localProfile is kept.
                result = RenderSurface.stripBrackets(result);
                JSONObject profile = new JSONObject(result);
                this.localProfile = encodeProfile(profile);
            } catch (JSONException e) 
            {
                GLLib.reportException();
            }
            String tmp = System.getProperty("DebugMode");
            if(tmp != null)
            {
                if(tmp.equals("true")) 
                {
                }
            }
        }
        else
        {
            // An empty body clears the cache and returns -30 even though the request itself
            // succeeded.
            this.localProfile = "";
            code = -30;
        }
        return code;
    }

    /**
     * Retrieves the fields of the private profile whose names do not start with _
     * @return JSON object with those fields
     */
    private JSONObject getPublicFields()
    {
        // Returns an empty object if the cached profile cannot be decrypted.
        JSONObject ret = new JSONObject();
        JSONObject temp = new JSONObject();
        int err;
        if((err = this.decryptProfile(this.localProfile, temp)) == 0)
        {
            int l = temp.length();
            String name = null;
            JSONArray keys = temp.names();
            for(int i=0; i<l; i++)
            {
            	try
            	{
            		name = keys.getString(i);
            	}
            	catch (JSONException e)
            	{
                    GLLib.reportException();
            	}
        		// Keeps names that do not start with _, so level stays and _secret is dropped.
        		if(name != null && name.indexOf("_") != 0)
        		{
        			try
        			{
					    ret.put(name, temp.get(name));
					}
        			catch (JSONException e)
        			{
        			    GLLib.reportException();
        			}
		        }
            }
        }
        return ret;
    }
    
    /**
     * Deletes the private profile, writes back the fields not starting with _ and downloads the profile again
     * @return 0 on success, otherwise an error code
     */
    final int deleteCtProfile()
    {
        if(!this.ready)
        {
            return -28;
        }
        else
        {
            // Public fields are read from the cache before the delete, because the refresh
            // afterwards replaces it. Fields starting with _ are not written back.
            JSONObject pubFields = this.getPublicFields();
            ProfileManager.clearLastResult();
            RmsStore.requestDelete("stdDelCTDelProfile");
            this.waitForResult(RequestTypes.REQUEST_DELETE, "stdDelCTDelProfile");
            int code = ProfileManager.resultCode;
            if(code == 0)
            {
                // Writes the saved fields as a whole new profile, then refreshes the cache.
                ProfileManager.clearLastResult();
                RmsStore.requestSet(this.profileKey, null, pubFields.toString(), null, "set", "stdDelCTSetProfile");
                this.waitForResult(RequestTypes.REQUEST_SET, "stdDelCTSetProfile");
                code = ProfileManager.resultCode;
                if(code == 0)
                {
                    code = this.refreshProfile();
                }
            }
            return code;
        }
    }

    /**
     * Deletes the private profile
     * @return 0 on success, otherwise an error code
     */
    final int deleteProfile()
    {
        if(!this.ready)
        {
            return -28;
        }
        else
        {
            // If the server then answers 404, refreshProfile stores a new minimal profile.
            ProfileManager.clearLastResult();
            RmsStore.requestDelete("stdDeleteProfile");
            this.waitForResult(RequestTypes.REQUEST_DELETE, "stdDeleteProfile");
            int code = ProfileManager.resultCode;
            if(code == 0)
            {
				// Download private profile 
	            code = this.refreshProfile();
            }
            return code;
        }
    }
    
    public static void storeResult(int whatFor, String resp, String tag, int code, Exception exception)
    {
        // Only tags starting with std are recorded, so other requests cannot end waitForResult.
        // tag must not be null. These fields are written by the network side and read by the
        // waiting thread.
        if(tag.startsWith("std"))
        {
            ProfileManager.lastOp = whatFor;
            ProfileManager.lastResponse = resp;
            ProfileManager.lastTag = tag;
            ProfileManager.lastCode = code;
            ProfileManager.lastError = exception;
        }
    }
    
    /**
     * Sets the profile key and reference profile, then downloads the private profile
     * @return 0 on success, otherwise an error code
     */
    final int createProfile(String profileKey)
    {
        int code = 0;
        // Once ready, a further call does nothing and returns 0.
        if(!this.ready)
        {
            if(!RmsStore.isLoggedIn())
            {
                return -21;
            }
            this.localProfile = "";
            this.profileKey = profileKey;
            // This object serves only as the type template for filterByRemote and filterByLocal,
            // which compare the classes of its values, not the values.
            JSONObject newProfile = new JSONObject();
            try
            {
                newProfile.put("credential", "gllive:myuser");
                newProfile.put("created", "2012-01-10 13:37:17Z");
                newProfile.put("modified", "2012-01-10 13:37:17Z");
                newProfile.put("last_session", "2012-01-10 13:37:17Z");
                newProfile.put("total_spent", 123);
                newProfile.put("total_spent_currency", "eur");
                newProfile.put("last_purchase", "2012-01-10 13:37:17Z");
                newProfile.put("adid", "fsdfsfd");
                newProfile.put("operation", "fasdfsdf");
                JSONObject[] devices = new JSONObject[1];
                devices[0] = new JSONObject();
                devices[0].put("id", "id");
                devices[0].put("model", "Samsung_GT-I9000");
                devices[0].put("carrier", "WIFI Country Operation");
                JSONObject[] stores = new JSONObject[2];
                stores[0] = new JSONObject();
                stores[0].put("name", "ios");
                stores[0].put("currency", "usd");
                stores[1] = new JSONObject();
                stores[1].put("name", "creditcard");
                stores[1].put("currency", "pes");
                devices[0].put("valid_stores", stores);
                devices[0].put("download_code", "12312313");
                newProfile.put("devices", devices);
                newProfile.put("level", 3);
                newProfile.put("xp", 1000);
                newProfile.put("total_playtime", 144);
                newProfile.put("country", "ca");
                newProfile.put("language", "fr");
                newProfile.put("birthdate", "unspecified");
                newProfile.put("gender", "unspecified");
                JSONObject inventory = new JSONObject();
                inventory.put("cash", 123);
                inventory.put("coins", 123);
                newProfile.put("inventory", inventory);
                JSONObject location = new JSONObject();
                location.put("lat", 0.0);
                location.put("lon", 0.0);
                newProfile.put("location", location);
            }
            catch (JSONException ex)
            {
                GLLib.reportException();
            }
            // ready is set only after the first refresh succeeds, so a failed create can be run
            // again.
            this.remoteProfile = this.encodeProfile(newProfile);
            code = this.refreshProfile();
            if(code == 0)
            {
                this.ready = true;
                CachedConfigLoader.forceEnable();
            }
        }
        return code;
    }
    
    /**
     * Writes a fully new private profile
     * @param newProfile profile object with all new data
     * @return 0 on success, otherwise an error code
     */
    final int updateProfile(JSONObject newProfile, String optMetadata)
    {
        if(!this.ready)
        {
            return -28;
        }
        else
        {
            // filterByLocal turns newProfile into the full cached profile with accepted fields
            // replaced. That full object is then sent in set mode.
            this.filterByLocal(newProfile);
            
            ProfileManager.clearLastResult();
            RmsStore.requestSet(this.profileKey, null, newProfile.toString(), optMetadata, "set", "stdUpdateProfile");
            this.waitForResult(RequestTypes.REQUEST_SET, "stdUpdateProfile");
            int code = ProfileManager.resultCode;
            if(code == 0)
            {
				// Download private profile 
	            code = this.refreshProfile();
            }
            return code;
        }
    }

    /**
     * Updates a subset of the private profile
     * @return 0 on success, otherwise an error code
     */
    final int mergeProfile(JSONObject newProfile, String optMetadata)
    {
        if(!this.ready)
        {
            return -28;
        }
        else
        {
            // Only accepted fields remain in newProfile, and they are sent in merge mode.
            this.filterByRemote(newProfile);
            
            ProfileManager.clearLastResult();
            RmsStore.requestSet(this.profileKey, null, newProfile.toString(), optMetadata, "merge", "stdMergeProfile");
            this.waitForResult(RequestTypes.REQUEST_SET, "stdMergeProfile");
            int code = ProfileManager.resultCode;
            if(code == 0)
            {
				// Download private profile 
	            code = this.refreshProfile();
            }
            return code;
        }
    }
    
    /**
     * Sets a single value in the private profile
     * @param field object whose first field is written
     * @return 0 on success, otherwise an error code
     */
    final int setProfileField(JSONObject field, String optMetadata)
    {
        if(!this.ready)
        {
            return -28;
        }
        else if(field.length() <= 0)
        {
            return -29;
        }
        else
        {
            // Only the first name from names() is written, so pass a one-field object.
            JSONArray names = field.names();
            String name = null;
            try {
                name = names.getString(0);
            } catch (JSONException e) {
                GLLib.reportException();
            }
            JSONObject ff = new JSONObject();
            try {
                ff.put(name, field.get(name));
                this.filterByRemote(ff);
                // If filterByRemote dropped the field, ff.get throws and the method returns -31.
                // Otherwise the value is sent alone under its own name.
                if(0 == ff.get(name).toString().compareTo(field.get(name).toString()))
                {
                    ProfileManager.clearLastResult();
                    RmsStore.requestSet(this.profileKey, name, ff.get(name).toString(), optMetadata, "set", "stdSetProfileField");
                    this.waitForResult(RequestTypes.REQUEST_SET, "stdSetProfileField");
                    int code = ProfileManager.resultCode;
                    if(code == 0)
                    {
                        // Download private profile 
                        code = this.refreshProfile();
                    }
                    return code;
                }
            } catch (JSONException e) {
                GLLib.reportException();
            }
            return -31;
        }
    }
    
    /**
     * Waits until it receives the asynchronous result of the requested online operation
     * @param whatFor Operation type
     * @param tag tag the result must carry
     */
    private void waitForResult(int whatFor, String tag)
    {
        // With the flag off, it returns at once and resultCode keeps its previous value.
        if (!FeatureFlags.lightmapsEnabled) return;
        boolean waiting = true;
        // The last result is cleared before each request is sent, so a stale one with the same
        // type and tag cannot end the wait.
        // Polls every 100 ms with no timeout. The calling thread blocks until a matching result
        // arrives, and interrupts are ignored.
        do
        {
            if(ProfileManager.lastOp == whatFor && ProfileManager.lastTag.equals(tag))
            {
                waiting = false;
                // Server codes above 200 are returned as they are, for example 404.
                if(ProfileManager.lastCode > 200)
                {
                    ProfileManager.resultCode = ProfileManager.lastCode;
                    return;
                }
                if(ProfileManager.lastError != null)
                {
                    // Compares exact class names, so subclasses of these exceptions are not
                    // logged. Every exception still yields -1.
                    if ( "java.io.IOException".equals( ProfileManager.lastError.getClass().getName() ) ||
                            "java.net.ConnectException".equals( ProfileManager.lastError.getClass().getName() ) )
                    {
                       GLLib.debugLog("No Internet connection");
                    }
                    ProfileManager.resultCode = -1;
                    return;
                }
                if(ProfileManager.lastError != null)
                {
                    if ( "java.io.IOException".equals( ProfileManager.lastError.getClass().getName() ) ||
                            "java.net.ConnectException".equals( ProfileManager.lastError.getClass().getName() ) )
                    {
                       GLLib.debugLog("No Internet connection");
                    }
                    ProfileManager.resultCode = -1;
                    return;
                }
            }
            else
            {
                try
                {
                    Thread.sleep(100L);
                }
                catch (InterruptedException ex)
                {
                    
                }
            }
        }while(waiting);
        // A matching result with code 200 or lower and no exception counts as success.
        ProfileManager.resultCode = 0;
    }

    /** Starts asynchronous profile creation with the given profile key and cipher key. */
    public final boolean initProfile(String profileKey, String cryptKey)
    {
        if (!FeatureFlags.lightmapsEnabled) return false;
        // Operation 0 is createProfile, which reads the profile key from args[1]. cryptKey is set
        // before the thread starts because every encode and decrypt uses it.
        Object[] args = new Object[]{0, profileKey};
        CachedConfigLoader.forceEnable();
        this.cryptKey = cryptKey;
        return this.execute(args);
    }

    /** Runs the operation given in params[0] on a worker thread unless one is already running. */
    public boolean execute(Object[] params)
    {

        if (!FeatureFlags.lightmapsEnabled) return false;
        // Only one operation runs at a time, so a call while busy returns false and is dropped.
        // params[0] must be an Integer operation type. ProfileOpThread clears busy when it ends.
        if(ProfileManager.busy)
        {
            return false;
        }
        ProfileManager.busy = true;
        ProfileManager.opType = (Integer) params[0];
        ProfileOpThread thread = new ProfileOpThread(this, params);
        thread.start();
        return true;
    }
    
    /**
     * Retrieves a field from the local private profile
     * @param key field name
     * @param result JSONObject to fill with field
     * @return 0 on success, otherwise an error code
     */
    public final int getProfileField(String key, JSONObject result)
    {
        if (!FeatureFlags.lightmapsEnabled) return -1;
        if(!this.ready)
        {
            return -28;
        }
        else
        {
            int code = 0;
            JSONObject temp = new JSONObject();
            // Copies the value into result under the same key and keeps result's other fields.
            code = this.decryptProfile(this.localProfile, temp);
            if(code == 0)
            {
                try
                {
                    if(temp.get(key) != null)
                    {
                        try
                        {
                            result.put(key, temp.get(key));
                        }
                        catch (JSONException e)
                        {
                            GLLib.reportException();
                        }
                    }
                    else
                    {
                        return -27;
                    }
                } catch (JSONException e)
                {
                    GLLib.reportException();
                    return -27;
                }
            }
            return code;
        }
    }
    
    /**
     * Decrypts and parses a profile from base64 format
     * @param profile to be decrypted
     * @param result to be filled by decrypted and parsed JSON object
     * @return 0 if success
     */
    public int decryptProfile(String profile, JSONObject result)
    {
        byte[] temp;
        try
        {
            // Reverses encodeProfile: base64 decode, decrypt with cryptKey, then parse. -24 is
            // returned when the base64 or the decrypted JSON cannot be decoded.
            temp = GLLib.decodeBase64(profile);
        }
        catch (IOException ex)
        {
            return -24;
        }
        
        temp = GLLib.decrypt(temp, this.cryptKey, true);
        try
        {
            RenderSurface.replaceJsonContents(result, new JSONObject(RenderSurface.stripBrackets(new String(temp))));
        } catch (JSONException e)
        {
            GLLib.reportException();
            return -24;
        }
        return 0;
    }
}
